/*
 * Shows one breakdown record either as a form for reporting it or as a read-only detail view,
 * chosen by the boolean intent extra. initData reads the extras, and initViews fills the layout's
 * template texts and, in report mode, wires the type, level and submit clicks. loadData then
 * fetches the type and level dictionaries, whose lists are shared state: getType and getLevel fill
 * them and label the current values, selectType and selectLevel offer them as choices, and report
 * maps the chosen names back to codes before submitting. The bean extra is read in both modes, so
 * callers must always pass it.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.SingleChoiceDialog2;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.DictBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 故障上报 / 故障详情
 */
public class BreakdownActivity extends BaseActivity {
    /**
     * Boolean extra; when it is absent it defaults to false, which opens the read-only detail
     * mode.
     */
    public static final String INTENT_IS_REPORT = "INTENT_IS_REPORT";
    /**
     * Serializable BreakdownBean extra; its group and monitor ids are shown in both modes and sent
     * with a report, so it must not be missing.
     */
    public static final String INTENT_BREAKDOWN_BEAN = "INTENT_BREAKDOWN_BEAN";

    private TextView breakdown_group_id_tv;
    private TextView breakdown_monitor_id_tv;
    private TextView breakdown_support_tv;
    private TextView breakdown_support_phone_tv;
    private TextView breakdown_cause_tv_2;
    private TextView breakdown_cause_tv;
    private TextView breakdown_source_type_tv;
    private TextView breakdown_type_tv;
    private TextView breakdown_level_tv;
    private TextView breakdown_record_time_tv;
    private TextView breakdown_solve_time_tv;
    private TextView breakdown_solve_explain_tv_2;
    private TextView breakdown_solve_explain_tv;
    private TextView breakdown_submit_tv;

    private BreakdownBean mBreakdownBean;
    private boolean mIsReport;
    /**
     * Stays null until the matching dictionary request succeeds; the select methods test for null
     * to refetch instead of opening an empty chooser, and report then finds no match.
     */
    private List<DictBean.ItemsBean> mBreakdownTypes;
    private List<DictBean.ItemsBean> mBreakdownLevels;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_breakdown);
    }

    @Override
    protected void initData() {
        mIsReport = getIntent().getBooleanExtra(INTENT_IS_REPORT, false);
        mBreakdownBean = (BreakdownBean) getIntent().getSerializableExtra(INTENT_BREAKDOWN_BEAN);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        breakdown_group_id_tv = (TextView) findViewById(R.id.breakdown_group_id_tv);
        breakdown_monitor_id_tv = (TextView) findViewById(R.id.breakdown_monitor_id_tv);
        breakdown_support_tv = (TextView) findViewById(R.id.breakdown_support_tv);
        breakdown_support_phone_tv = (TextView) findViewById(R.id.breakdown_support_phone_tv);
        breakdown_cause_tv_2 = (TextView) findViewById(R.id.breakdown_cause_tv_2);
        breakdown_cause_tv = (TextView) findViewById(R.id.breakdown_cause_tv);
        breakdown_source_type_tv = (TextView) findViewById(R.id.breakdown_source_type_tv);
        breakdown_type_tv = (TextView) findViewById(R.id.breakdown_type_tv);
        breakdown_level_tv = (TextView) findViewById(R.id.breakdown_level_tv);
        breakdown_record_time_tv = (TextView) findViewById(R.id.breakdown_record_time_tv);
        breakdown_solve_time_tv = (TextView) findViewById(R.id.breakdown_solve_time_tv);
        breakdown_solve_explain_tv_2 = (TextView) findViewById(R.id.breakdown_solve_explain_tv_2);
        breakdown_solve_explain_tv = (TextView) findViewById(R.id.breakdown_solve_explain_tv);
        breakdown_submit_tv = (TextView) findViewById(R.id.breakdown_submit_tv);

        // 是否故障上报
        if (mIsReport) {
            setTitle("故障上报", "历史纪录");

            // Report mode hides the cause, record time, solve time and solve explanation rows and
            // shows the submit button; only in this mode do type, level and submit get click
            // listeners.
            breakdown_cause_tv_2.setVisibility(View.GONE);
            breakdown_cause_tv.setVisibility(View.GONE);
            breakdown_record_time_tv.setVisibility(View.GONE);
            breakdown_solve_time_tv.setVisibility(View.GONE);
            breakdown_solve_explain_tv.setVisibility(View.GONE);
            breakdown_solve_explain_tv_2.setVisibility(View.GONE);
            breakdown_submit_tv.setVisibility(View.VISIBLE);

            breakdown_submit_tv.setOnClickListener(v -> report());
            breakdown_type_tv.setOnClickListener(v -> selectType());
            breakdown_level_tv.setOnClickListener(v -> selectLevel());
        } else {
            setTitle("故障详情");

            // Each text view's layout text serves as a format template whose placeholder receives
            // the value, so initViews must run once per view, since formatting again would use
            // already filled text as the template. An empty cause, solve time or description shows
            // "无" instead.
            breakdown_cause_tv.setText(String.format(breakdown_cause_tv.getText().toString(), TextUtil.isEmpty(mBreakdownBean.RecordReason) ? "无" : mBreakdownBean.RecordReason));
            breakdown_record_time_tv.setText(String.format(breakdown_record_time_tv.getText().toString(), mBreakdownBean.RecordDatetime));
            breakdown_solve_time_tv.setText(String.format(breakdown_solve_time_tv.getText().toString(), TextUtil.isEmpty(mBreakdownBean.ResolveTime) ? "无" : mBreakdownBean.ResolveTime));
            breakdown_solve_explain_tv.setText(String.format(breakdown_solve_explain_tv.getText().toString(), TextUtil.isEmpty(mBreakdownBean.FaultDescribe) ? "无" : mBreakdownBean.FaultDescribe));

            breakdown_type_tv.setBackground(null);
            breakdown_level_tv.setBackground(null);
        }

        // Shown in both modes; the support name and phone come from App.getUserBean(), not from
        // the record.
        breakdown_group_id_tv.setText(String.format(breakdown_group_id_tv.getText().toString(), mBreakdownBean.Groupid));
        breakdown_monitor_id_tv.setText(String.format(breakdown_monitor_id_tv.getText().toString(), mBreakdownBean.Monitorid));
        breakdown_support_tv.setText(String.format(breakdown_support_tv.getText().toString(), App.getUserBean().name));
        breakdown_support_phone_tv.setText(String.format(breakdown_support_phone_tv.getText().toString(), App.getUserBean().phone));
    }

    @Override
    protected void loadData(boolean isForce) {
        super.loadData(isForce);
        // Both dictionary requests start together in either mode; in detail mode their results
        // only relabel type and level, while report mode also needs them for the choosers and for
        // report.
        getType();
        getLevel();
    }

    /**
     * Fetches the type dictionary, keeps it in mBreakdownTypes and shows the name whose value
     * equals the record's EventType; the first matching item wins, and if none matches the view
     * keeps its layout text. Failure only shows a toast and leaves the list null.
     */
    private void getType() {
        showLoadingDialog("请稍后...");
        HttpRequest.reportMsg(this, new ResponseSubscriber<DictBean>() {
            @Override
            public void onSuccess(@NonNull DictBean t) {
                dismissLoadingDialog();
                mBreakdownTypes = t.items;
                for (DictBean.ItemsBean itemsBean : mBreakdownTypes) {
                    if (mBreakdownBean.EventType == itemsBean.value) {
                        breakdown_type_tv.setText(itemsBean.name);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * A tap before the types have loaded, for example after a failed request, only retries
     * getType, so the user must tap again to see the chooser. The dialog lists names in dictionary
     * order and the picked name is written straight into the text view, which report later maps
     * back to a value.
     */
    private void selectType() {
        if (mBreakdownTypes == null) {
            getType();
        } else {
            SingleChoiceDialog2 dialog = new SingleChoiceDialog2(this);
            for (DictBean.ItemsBean itemsBean : mBreakdownTypes) {
                dialog.addItem(itemsBean.name);
            }
            dialog.setOnItemCheckListener((index, item) -> breakdown_type_tv.setText(item))
                    .show();
        }
    }

    /**
     * Same flow as getType for the level dictionary, matched against the record's LevelCode.
     */
    private void getLevel() {
        showLoadingDialog("请稍后...");
        HttpRequest.reportLevel(this, new ResponseSubscriber<DictBean>() {
            @Override
            public void onSuccess(@NonNull DictBean t) {
                dismissLoadingDialog();
                mBreakdownLevels = t.items;
                for (DictBean.ItemsBean itemsBean : mBreakdownLevels) {
                    if (mBreakdownBean.LevelCode == itemsBean.value) {
                        breakdown_level_tv.setText(itemsBean.name);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Mirrors selectType for levels: refetch while mBreakdownLevels is null, otherwise offer the
     * names and write the pick into breakdown_level_tv.
     */
    private void selectLevel() {
        if (mBreakdownLevels == null) {
            getLevel();
        } else {
            SingleChoiceDialog2 dialog = new SingleChoiceDialog2(this);
            for (DictBean.ItemsBean itemsBean : mBreakdownLevels) {
                dialog.addItem(itemsBean.name);
            }
            dialog.setOnItemCheckListener((index, item) -> breakdown_level_tv.setText(item))
                    .show();
        }
    }

    /**
     * Recovers codes from the displayed names rather than from the picked index: each dictionary
     * item whose name equals the text view's text assigns its value, so with duplicate names the
     * last one wins. For example, a type text matching an item with value 3 gives eventTypeId 3.
     */
    private void report() {
        int eventTypeId = 0;
        if (mBreakdownTypes != null) {
            for (DictBean.ItemsBean itemsBean : mBreakdownTypes) {
                if (breakdown_type_tv.getText().toString().equals(itemsBean.name)) {
                    eventTypeId = itemsBean.value;
                }
            }
        }
        // Zero means no item matched, whether nothing was picked, the dictionary is null or the
        // text is still the layout default; an item whose value is 0 is therefore also rejected as
        // unselected.
        if (eventTypeId == 0) {
            ToastUtil.showToast("请选择故障类型");
        } else {
            int levelCode = 0;
            if (mBreakdownLevels != null) {
                for (DictBean.ItemsBean itemsBean : mBreakdownLevels) {
                    if (breakdown_level_tv.getText().toString().equals(itemsBean.name)) {
                        levelCode = itemsBean.value;
                    }
                }
            }
            // Level is checked only after a type was found, so a tap shows at most one prompt
            // toast.
            if (levelCode == 0) {
                ToastUtil.showToast("请选择故障等级");
            } else {
                showLoadingDialog("正在提交...");
                // Submits the record's group and monitor ids with the chosen codes; success toasts
                // the server's errmsg and closes the screen, while failure keeps the form open for
                // another try.
                HttpRequest.saveReporteMsg(this, mBreakdownBean.Groupid, mBreakdownBean.Monitorid,
                        eventTypeId, levelCode, new ResponseSubscriber<EmptyBean>() {
                            @Override
                            public void onSuccess(@NonNull EmptyBean t) {
                                ToastUtil.showToast(t.errmsg);
                                dismissLoadingDialog();
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showToast(msg);
                                dismissLoadingDialog();
                            }
                        });
            }
        }
    }

    @Override
    protected void onTitleButtonClicked(View v) {
        // Opens BreakdownListActivity.
        IntentUtil.toBreakdownListActivity(this);
    }
}
