package com.solrelio.zong.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.service.LocationService;
import com.solrelio.zong.util.IntentUtil;

/**
 * @描述 ${启动界面}
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        // The location service is started here only when auto report is on, before the login
        // screen opens.
        if (Config.autoReport()) {
            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
        }

        // Waits 2000 ms, then opens login and finishes, so Back does not return to the splash
        // screen. A splash destroyed meanwhile (left, or recreated by a rotation) opens nothing.
        App.postDelay(() -> {
            if (!isDestroyed()) {
                IntentUtil.toLoginActivity2(this);
                finish();
            }
        }, 2000L);
    }
}
