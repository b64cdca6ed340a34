/*
 * Changes the account password on two servers in turn and then updates the local copies.
 * onTitleButtonClicked checks the three fields and shows a loading dialog, then calls the SOAP
 * change. On SOAP success it calls updatePassword, which calls the HTTP updateUser. The loading
 * dialog stays up across both requests. updatePassword dismisses it when the HTTP call ends, and
 * the SOAP failure path dismisses it if the first call fails. Only a success from both servers
 * updates the stored user data and closes the screen.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;

import io.reactivex.annotations.NonNull;

public class SetPasswordActivity extends BaseActivity {

    private EditText set_password_old_tv;
    private EditText set_password_new_tv;
    private EditText set_password_confirm_tv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_set_password);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("修改密码", "确定");

        set_password_old_tv = (EditText) findViewById(R.id.set_password_old_tv);
        set_password_new_tv = (EditText) findViewById(R.id.set_password_new_tv);
        set_password_confirm_tv = (EditText) findViewById(R.id.set_password_confirm_tv);

        // The Done action or Enter on the confirm field submits the form just as the title button
        // does; the view argument is not read.
        set_password_confirm_tv.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onTitleButtonClicked(null);
            }
            // Returning false leaves the editor free to run its own handling of the action.
            return false;
        });
    }

    @Override
    protected void onTitleButtonClicked(View v) {
        String oldPassword = set_password_old_tv.getText().toString();
        if (TextUtil.isEmpty(oldPassword)) {
            // Each empty field is reported with its own hint text, checked in order old, new,
            // confirm.
            ToastUtil.showToast(set_password_old_tv.getHint().toString());
            return;
        }

        String newPassword = set_password_new_tv.getText().toString();
        if (TextUtil.isEmpty(newPassword)) {
            ToastUtil.showToast(set_password_new_tv.getHint().toString());
            return;
        }

        String confirm = set_password_confirm_tv.getText().toString();
        if (TextUtil.isEmpty(confirm)) {
            ToastUtil.showToast(set_password_confirm_tv.getHint().toString());
            return;
        }

        // Only the lower bound is checked here: a 5-character password is rejected and a
        // 6-character one passes.
        if (newPassword.length() < 6) {
            ToastUtil.showToast("密码必须是6至20位字母或数字");
            return;
        }

        // The match check runs after the length check, so "12345" and "12346" fail on length
        // before the mismatch is noticed.
        if (!TextUtil.equals(newPassword, confirm)) {
            ToastUtil.showToast("新密码两次输入不一致");
            return;
        }

        // Reusing the old password is rejected before any request is sent.
        if (TextUtil.equals(oldPassword, newPassword)) {
            ToastUtil.showToast("您输入的新旧密码相同");
            return;
        }

        showLoadingDialog("正在修改密码...");

        SoapRequest.UserChangePassword(this, oldPassword, newPassword, new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The dialog stays up here; updatePassword dismisses it when the second request
                // ends.
                updatePassword(SetPasswordActivity.this, newPassword);
            }

            @Override
            public void onFailure(String error) {
                // A SOAP failure stops here, so updateUser is never called.
                dismissLoadingDialog();
                ToastUtil.showToast(error);
            }
        });
    }

    /** 在Http接口中更新密码 */
    static void updatePassword(BaseActivity activity, String password) {
        // Called once the SOAP change has succeeded. On HTTP failure only the dialog and message
        // are handled, so the stored user bean and model keep the old password.
        HttpRequest.updateUser(activity, password, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                activity.dismissLoadingDialog();
                // The server's errmsg is shown even on success.
                ToastUtil.showToast(bean.errmsg);

                // The local copies change only after both servers accept, and are then persisted.
                App.getUserBean().password = password;
                App.updateUserBean();
                App.getUserModel().Password = password;
                App.setUserModel(App.getUserModel());

                // The screen closes only after both requests have succeeded.
                activity.finish();
            }

            @Override
            public void onFailure(String msg) {
                activity.dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }
}
