/*
 * Lets the user change the account password. On submit, three input rows are read and checked in
 * order: each must be non-empty, and the new password must match its confirmation. The first
 * failing check shows one toast and stops; an empty row reports its own hint. Only after all
 * checks pass are the old and new passwords sent through a SOAP call. On success the new password
 * goes to SetPasswordActivity.updatePassword with this activity as context; on failure the error
 * text is shown and the loading dialog closed.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.view.SettingUserItemView;

/**
 * @描述 ${设置密码}
 */
public class SettingPasswordActivity extends BaseActivity {

    private TextView setting_password_submit_tv;
    private SettingUserItemView setting_password_origin_suiv;
    private SettingUserItemView setting_password_new_suiv;
    private SettingUserItemView setting_password_confirm_suiv;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_setting_password);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setting_password_submit_tv = (TextView) findViewById(R.id.setting_password_submit_tv);
        setting_password_origin_suiv = (SettingUserItemView) findViewById(R.id.setting_password_origin_suiv);
        setting_password_new_suiv = (SettingUserItemView) findViewById(R.id.setting_password_new_suiv);
        setting_password_confirm_suiv = (SettingUserItemView) findViewById(R.id.setting_password_confirm_suiv);

        setting_password_submit_tv.setOnTouchListener(new OnPressEffectTouchListener());
        setting_password_submit_tv.setOnClickListener(v -> submit());
    }

    private void submit() {
        String origin = setting_password_origin_suiv.getEditText();
        String newPass = setting_password_new_suiv.getEditText();
        String confirmPass = setting_password_confirm_suiv.getEditText();
        // The checks form one else-if chain, so only the first problem found is reported, in the
        // order origin, new, confirm, mismatch.
        if (TextUtil.isEmpty(origin)) {
            ToastUtil.showToast(setting_password_origin_suiv.getHint());
        } else if (TextUtil.isEmpty(newPass)) {
            ToastUtil.showToast(setting_password_new_suiv.getHint());
        } else if (TextUtil.isEmpty(confirmPass)) {
            ToastUtil.showToast(setting_password_confirm_suiv.getHint());
        } else if (!TextUtil.equals(newPass, confirmPass)) {
            ToastUtil.showToast("两次密码输入不一致");
        } else {
            // Both outcomes dismiss this dialog; on success updatePassword does, after the HTTP update.
            showLoadingDialog("请稍后...");
            // Both passwords go to the server, but the success callback passes on only the new
            // one, captured from the local newPass.
            SoapRequest.UserChangePassword(this, origin, newPass, new SoapSubscriber<Object>() {
                @Override
                public void onSuccess(Object o) {
                    SetPasswordActivity.updatePassword(SettingPasswordActivity.this, newPass);
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.showToast(error);
                    dismissLoadingDialog();
                }
            });
        }
    }
}
