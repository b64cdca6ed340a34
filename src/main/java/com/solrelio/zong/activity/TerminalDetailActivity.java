/*
 * Shows every field of one terminal record handed over in the launching intent. initData reads the
 * parcelable TerminalBean.ItemsBean into mTerminal. initViews sets the screen title from its name
 * and looks up each TextView. loadData then fills each view, using the text the layout already
 * gave that view as a format template. These steps depend on that order: initViews and loadData
 * both dereference mTerminal, and loadData needs the views found by initViews. No network request
 * is made; all content comes from the intent.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.TerminalBean;

/**
 * 终端详情
 */
public class TerminalDetailActivity extends BaseActivity {

    /**
     * Extra key under which the caller puts the parcelable terminal record; initData reads it back
     * with getParcelableExtra.
     */
    public static final String INTENT_TERMINAL = "INTENT_TERMINAL";

    private TextView terminal_detail_name_tv;
    private TextView terminal_detail_number_tv;
    /**
     * The contact views form a three-by-three grid. The first digit picks the contact set: fields
     * without a suffix, then suffix 2, then suffix 3. The second digit picks lxr, lxrzw or lxrdh
     * within that set.
     */
    private TextView terminal_detail_contact_11_tv;
    private TextView terminal_detail_contact_12_tv;
    private TextView terminal_detail_contact_13_tv;
    private TextView terminal_detail_contact_21_tv;
    private TextView terminal_detail_contact_22_tv;
    private TextView terminal_detail_contact_23_tv;
    private TextView terminal_detail_contact_31_tv;
    private TextView terminal_detail_contact_32_tv;
    private TextView terminal_detail_contact_33_tv;
    /**
     * Operator rows 1 to 3 show yysm, yyslxr and yyslxrdh respectively.
     */
    private TextView terminal_detail_operator_2_tv;
    private TextView terminal_detail_operator_3_tv;

    private TextView terminal_detail_operator_1_tv;
    private TextView terminal_detail_address_tv;

    /**
     * Set once in initData and read afterwards without a null check, so a launch without
     * INTENT_TERMINAL fails as soon as initViews reads its name.
     */
    private TerminalBean.ItemsBean mTerminal;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_terminal_detail);
    }

    @Override
    protected void initData() {
        mTerminal = getIntent().getParcelableExtra(INTENT_TERMINAL);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // mTerminal.name goes to the title unchanged here, while the name row below substitutes 无
        // when it is empty.
        setTitle(mTerminal.name);
        terminal_detail_name_tv = (TextView) findViewById(R.id.terminal_detail_name_tv);
        terminal_detail_number_tv = (TextView) findViewById(R.id.terminal_detail_number_tv);
        terminal_detail_contact_11_tv = (TextView) findViewById(R.id.terminal_detail_contact_11_tv);
        terminal_detail_contact_12_tv = (TextView) findViewById(R.id.terminal_detail_contact_12_tv);
        terminal_detail_contact_13_tv = (TextView) findViewById(R.id.terminal_detail_contact_13_tv);
        terminal_detail_contact_21_tv = (TextView) findViewById(R.id.terminal_detail_contact_21_tv);
        terminal_detail_contact_22_tv = (TextView) findViewById(R.id.terminal_detail_contact_22_tv);
        terminal_detail_contact_23_tv = (TextView) findViewById(R.id.terminal_detail_contact_23_tv);
        terminal_detail_contact_31_tv = (TextView) findViewById(R.id.terminal_detail_contact_31_tv);
        terminal_detail_contact_32_tv = (TextView) findViewById(R.id.terminal_detail_contact_32_tv);
        terminal_detail_contact_33_tv = (TextView) findViewById(R.id.terminal_detail_contact_33_tv);
        terminal_detail_operator_1_tv = (TextView) findViewById(R.id.terminal_detail_operator_1_tv);
        terminal_detail_operator_2_tv = (TextView) findViewById(R.id.terminal_detail_operator_2_tv);
        terminal_detail_operator_3_tv = (TextView) findViewById(R.id.terminal_detail_operator_3_tv);
        terminal_detail_address_tv = (TextView) findViewById(R.id.terminal_detail_address_tv);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The current view text is the format string, so the layout must supply a template with
        // one placeholder; for example, a template "名称：%s" with an empty name becomes "名称：无".
        // Because the template is overwritten by the result, formatting the same view again would
        // start from the already filled text.
        terminal_detail_name_tv.setText(String.format(terminal_detail_name_tv.getText().toString(), TextUtil.isEmpty(mTerminal.name) ? "无" : mTerminal.name));
        // devno is the only field passed without the TextUtil.isEmpty check, so it gets no 无
        // fallback.
        terminal_detail_number_tv.setText(String.format(terminal_detail_number_tv.getText().toString(), mTerminal.devno));
        // Each remaining row repeats the same pattern: a value that TextUtil.isEmpty reports as
        // empty is shown as 无 instead.
        terminal_detail_contact_11_tv.setText(String.format(terminal_detail_contact_11_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxr) ? "无" : mTerminal.lxr));
        terminal_detail_contact_12_tv.setText(String.format(terminal_detail_contact_12_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrzw) ? "无" : mTerminal.lxrzw));
        terminal_detail_contact_13_tv.setText(String.format(terminal_detail_contact_13_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrdh) ? "无" : mTerminal.lxrdh));
        terminal_detail_contact_21_tv.setText(String.format(terminal_detail_contact_21_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxr2) ? "无" : mTerminal.lxr2));
        terminal_detail_contact_22_tv.setText(String.format(terminal_detail_contact_22_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrzw2) ? "无" : mTerminal.lxrzw2));
        terminal_detail_contact_23_tv.setText(String.format(terminal_detail_contact_23_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrdh2) ? "无" : mTerminal.lxrdh2));
        terminal_detail_contact_31_tv.setText(String.format(terminal_detail_contact_31_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxr3) ? "无" : mTerminal.lxr3));
        terminal_detail_contact_32_tv.setText(String.format(terminal_detail_contact_32_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrzw3) ? "无" : mTerminal.lxrzw3));
        terminal_detail_contact_33_tv.setText(String.format(terminal_detail_contact_33_tv.getText().toString(), TextUtil.isEmpty(mTerminal.lxrdh3) ? "无" : mTerminal.lxrdh3));
        terminal_detail_operator_1_tv.setText(String.format(terminal_detail_operator_1_tv.getText().toString(), TextUtil.isEmpty(mTerminal.yysm) ? "无" : mTerminal.yysm));
        terminal_detail_operator_2_tv.setText(String.format(terminal_detail_operator_2_tv.getText().toString(), TextUtil.isEmpty(mTerminal.yyslxr) ? "无" : mTerminal.yyslxr));
        terminal_detail_operator_3_tv.setText(String.format(terminal_detail_operator_3_tv.getText().toString(), TextUtil.isEmpty(mTerminal.yyslxrdh) ? "无" : mTerminal.yyslxrdh));
        terminal_detail_address_tv.setText(String.format(terminal_detail_address_tv.getText().toString(), TextUtil.isEmpty(mTerminal.xxdz) ? "无" : mTerminal.xxdz));
    }
}
