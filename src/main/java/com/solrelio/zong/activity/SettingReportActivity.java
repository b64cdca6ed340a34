/*
 * Edits the reporting settings kept in Config: a float-button flag, an auto-report flag and a
 * report frequency. initViews fills both checkboxes and the text field from Config. save writes
 * all three back only when the frequency field is non-empty. It then calls App's
 * startLocationService and showAlarmFloat and closes the screen.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.listener.OnPressEffectTouchListener;

/**
 * @描述 ${上报设置}
 */
public class SettingReportActivity extends BaseActivity {

    private TextView setting_data_submit_tv;
    private CheckBox setting_data_float_cb;
    private CheckBox setting_data_auto_cb;
    private EditText setting_data_freq_et;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_setting_report);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setting_data_submit_tv = (TextView) findViewById(R.id.setting_data_submit_tv);
        setting_data_float_cb = (CheckBox) findViewById(R.id.setting_data_float_cb);
        setting_data_auto_cb = (CheckBox) findViewById(R.id.setting_data_auto_cb);
        setting_data_freq_et = (EditText) findViewById(R.id.setting_data_freq_et);

        setting_data_float_cb.setChecked(Config.floatButton());
        setting_data_auto_cb.setChecked(Config.autoReport());
        // The stored int is shown as text, e.g. 30 becomes "30", and save parses it back with
        // Integer.valueOf.
        setting_data_freq_et.setText(String.valueOf(Config.getReportFrequency()));

        setting_data_submit_tv.setOnTouchListener(new OnPressEffectTouchListener());
        setting_data_submit_tv.setOnClickListener(v -> save());
    }

    private void save() {
        String frequency = setting_data_freq_et.getText().toString();
        // Only emptiness is checked here; nothing is written and the screen stays open when the
        // field is blank.
        if (TextUtil.isEmpty(frequency)) {
            ToastUtil.showToast("请输入上报频率");
        } else {
            Config.floatButton(setting_data_float_cb.isChecked());
            Config.autoReport(setting_data_auto_cb.isChecked());
            // Integer.valueOf throws NumberFormatException for text that is not an int, and by
            // then the two flags above have already been written.
            Config.setReportFrequency(Integer.valueOf(frequency));

            ToastUtil.showToast("已保存");
            // Both App calls run only after all three Config writes.
            App.getInstance().startLocationService();
            App.getInstance().showAlarmFloat();
            finish();
        }
    }
}
