/*
 * Verifies a phone number before registration. The number is prefilled from the intent extra or,
 * failing that, from the device's line number with "+86" removed. The user can request an SMS
 * code, which starts a resend countdown, and the code is checked before the registration screen
 * opens. A content observer on the SMS provider is registered in loadData and unregistered in
 * onDestroy, and its callback writes the message it passes into the code field. The countdown
 * Disposable is kept in mTimer, so a new request or the activity's destruction disposes the old
 * one.
 */
package com.solrelio.zong.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.event.RegisterEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.observer.SMSObserver;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class VerifyActivity extends BaseActivity {
    public static final String INTENT_PHONE = "INTENT_PHONE";
    private EditText verify_phone_et;
    private EditText verify_code_et;
    private TextView verify_get_code_tv;

    private String mPhone;

    private Disposable mTimer;
    private SMSObserver mSMSObserver;
    private TextView verify_next_tv;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_verify);
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void initData() {
        mPhone = getIntent().getStringExtra(INTENT_PHONE);
        if (TextUtil.isEmpty(mPhone)) {
            // Any exception from the telephony lookup only leaves mPhone as it was, and a null
            // number is checked before the prefix is stripped. Every "+86" occurrence is removed,
            // leaving the national digits.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                mPhone = telephonyManager.getLine1Number();
                if (mPhone != null && mPhone.contains("+86")) {
                    mPhone = mPhone.replace("+86", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("注册");

        verify_phone_et = findViewById(R.id.verify_phone_et);
        verify_code_et = findViewById(R.id.verify_code_et);
        verify_get_code_tv = findViewById(R.id.verify_get_code_tv);
        verify_next_tv = findViewById(R.id.verify_next_tv);

        // The field is prefilled only when the number passes the mobile-number check, with the
        // cursor placed at the end.
        if (TextUtil.isMobileNumber(mPhone)) {
            verify_phone_et.setText(mPhone);
            verify_phone_et.setSelection(verify_phone_et.length());
        }

        verify_get_code_tv.setOnClickListener(v -> getVerifyCode());
        verify_next_tv.setOnClickListener(v -> next());

        // Either the Done action or an Enter key submits. Returning false lets the editor's
        // default handling run as well.
        verify_code_et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                next();
            }
            return false;
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        mSMSObserver = new SMSObserver(msg -> {
            //msg是验证码
            verify_code_et.setText(msg);
            verify_code_et.setSelection(verify_code_et.length());
        });

        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"),
                true,
                mSMSObserver);
    }

    private void getVerifyCode() {
        final String phone = verify_phone_et.getText().toString();
        // An empty field shows its own hint text as the message.
        if (TextUtil.isEmpty(phone)) {
            ToastUtil.showToast(verify_phone_et.getHint().toString());
            return;
        }
        if (!TextUtil.isMobileNumber(phone)) {
            ToastUtil.showToast("手机号码不合法");
            return;
        }
        showLoadingDialog("正在请求验证码...");
        HttpRequest.getVerifyCode(this, phone, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                ToastUtil.showToast(bean.errmsg);
                dismissLoadingDialog();

                //开启倒计时
                verify_get_code_tv.setEnabled(false);
                verify_code_et.requestFocus();
                // The old timer is disposed first, so two countdowns never write to the label.
                // intervalRange emits 1 through 59, one per second starting immediately, so the
                // label reads 59 down to 1. Completion after the last tick restores the text and
                // re-enables the button.
                disposeTimer();
                mTimer = Observable.intervalRange(1, 59, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> verify_get_code_tv.setText(String.format("正在获取(%s)", 60 - aLong)),
                                Throwable::printStackTrace,
                                () -> {
                                    verify_get_code_tv.setText("重新获取");
                                    verify_get_code_tv.setEnabled(true);
                                });
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Checks the phone number the same way as getVerifyCode, plus a non-empty code. Only a
     * server-side match opens the registration screen with the phone number.
     */
    private void next() {
        final String phone = verify_phone_et.getText().toString();
        if (TextUtil.isEmpty(phone)) {
            ToastUtil.showToast(verify_phone_et.getHint().toString());
            return;
        }
        if (!TextUtil.isMobileNumber(phone)) {
            ToastUtil.showToast("手机号码不合法");
            return;
        }

        final String code = verify_code_et.getText().toString();
        if (TextUtil.isEmpty(code)) {
            ToastUtil.showToast(verify_code_et.getHint().toString());
            return;
        }

        showLoadingDialog("正在校验验证码...");
        HttpRequest.compareVerifyCode(this, phone, code, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(@NonNull EmptyBean bean) {
                ToastUtil.showToast(bean.errmsg);
                dismissLoadingDialog();
                IntentUtil.toRegisterActivity(VerifyActivity.this, phone);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                dismissLoadingDialog();
            }
        });
    }

    private void disposeTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
        }
    }


    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        if (rxEvent instanceof RegisterEvent) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disposeTimer();
        // Stops the SMS observer that loadData registered, so it no longer calls into this
        // destroyed activity.
        getContentResolver().unregisterContentObserver(mSMSObserver);
    }
}
