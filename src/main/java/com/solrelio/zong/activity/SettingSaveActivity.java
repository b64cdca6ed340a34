/*
 * Binds two checkboxes to Config's saveToSLW and saveToServer flags, filling each from its stored
 * value and writing it back on every toggle, so there is no separate save step.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import com.solrelio.zong.R;
import com.solrelio.zong.global.Config;

/**
 * @描述 ${保存设置}
 */
public class SettingSaveActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_setting_save);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        CheckBox setting_save_1_cb = (CheckBox) findViewById(R.id.setting_save_1_cb);
        CheckBox setting_save_2_cb = (CheckBox) findViewById(R.id.setting_save_2_cb);
        setting_save_1_cb.setChecked(Config.saveToSLW());
        // The states are set before the listeners are attached, so filling them does not call the
        // Config setters.
        setting_save_2_cb.setChecked(Config.saveToServer());

        setting_save_1_cb.setOnCheckedChangeListener((buttonView, isChecked) -> Config.saveToSLW(isChecked));
        setting_save_2_cb.setOnCheckedChangeListener((buttonView, isChecked) -> Config.saveToServer(isChecked));
    }
}
