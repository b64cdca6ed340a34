/*
 * Settings menu where each row either opens another screen through IntentUtil or, for log upload
 * and logout, is handled here. The lock row picks the lock screen's mode from whether Config holds
 * a screen lock. Logout asks for confirmation before it clears the call record, contact and upload
 * databases. It then posts a FinishEvent and opens the login screen. The version label is filled
 * from a fixed string.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.db.callrecord.CallRecordDbUtil;
import com.solrelio.zong.db.contact.ContactDbUtil;
import com.solrelio.zong.db.upload.UploadDbUtil;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.SettingItemView;

public class SettingActivity extends BaseActivity {

    private TextView setting_version_tv;
    private SettingItemView setting_save_siv;
    private SettingItemView setting_video_siv;
    private SettingItemView setting_lock_siv;
    private SettingItemView setting_user_siv;
    private SettingItemView setting_password_siv;
    private SettingItemView setting_upload_data_siv;
    private SettingItemView setting_upload_log_siv;
    private SettingItemView setting_about_siv;
    private SettingItemView setting_exit_siv;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);

        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setting_version_tv = (TextView) findViewById(R.id.setting_version_tv);
        setting_save_siv = (SettingItemView) findViewById(R.id.setting_save_siv);
        setting_video_siv = (SettingItemView) findViewById(R.id.setting_video_siv);
        setting_lock_siv = (SettingItemView) findViewById(R.id.setting_lock_siv);
        setting_user_siv = (SettingItemView) findViewById(R.id.setting_user_siv);
        setting_password_siv = (SettingItemView) findViewById(R.id.setting_password_siv);
        setting_upload_data_siv = (SettingItemView) findViewById(R.id.setting_upload_data_siv);
        setting_upload_log_siv = (SettingItemView) findViewById(R.id.setting_upload_log_siv);
        setting_about_siv = (SettingItemView) findViewById(R.id.setting_about_siv);
        setting_exit_siv = (SettingItemView) findViewById(R.id.setting_exit_siv);

        setting_save_siv.setOnClickListener(v -> IntentUtil.toSettingSaveActivity(this));
        setting_video_siv.setOnClickListener(v -> IntentUtil.toSettingVideoActivity(this));
        // The mode is chosen at click time: with no stored lock the row opens TYPE_SET; with a
        // stored lock it opens TYPE_CANCEL to remove it.
        setting_lock_siv.setOnClickListener(v -> IntentUtil.toSettingLockActivity(this,
                Config.getScreenLock() == null ? SettingLockActivity.TYPE_SET : SettingLockActivity.TYPE_CANCEL));
        setting_user_siv.setOnClickListener(v -> IntentUtil.toSettingUserActivity(this));
        setting_password_siv.setOnClickListener(v -> IntentUtil.toSettingPasswordActivity(this));
        setting_upload_data_siv.setOnClickListener(v -> IntentUtil.toSettingReportActivity(this));
        setting_upload_log_siv.setOnClickListener(v -> uploadLog());
        setting_about_siv.setOnClickListener(v -> IntentUtil.toSettingAboutActivity(this));
        setting_exit_siv.setOnClickListener(v -> exit());

        // The version shown comes from this literal, not from the installed package.
        setting_version_tv.setText(String.format("版本号：%s", "3.4.3"));
    }

    /** 上传日志 */
    private void uploadLog() {
        showLoadingDialog("正在上传日志...");
    }

    /** 退出登录 */
    private void exit() {
        // Nothing is deleted unless the confirm button is pressed.
        new CommonDialog(this)
                .setTitle("退出?")
                .setMsg("退出后需重新登录")
                .setOnConfirmClickListener(() -> {
                    // The local databases are emptied before other screens are told to finish and
                    // before login opens.
                    CallRecordDbUtil.deleteAll();
                    ContactDbUtil.deleteAll();
                    UploadDbUtil.deleteAll();

                    // FinishEvent goes out on the default RxBus to whatever screens subscribe to
                    // it, then the login screen is opened.
                    RxBus.getDefault().post(new FinishEvent());
                    IntentUtil.toLoginActivity2(this);
                })
                .show();
    }
}
