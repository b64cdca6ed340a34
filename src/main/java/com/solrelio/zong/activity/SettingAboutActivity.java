/*
 * Shows the About screen with a theme-coloured status bar; initViews binds nothing.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;

import com.solrelio.zong.R;

public class SettingAboutActivity extends BaseActivity {
    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);

        setContentView(R.layout.activity_setting_about);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }
}
