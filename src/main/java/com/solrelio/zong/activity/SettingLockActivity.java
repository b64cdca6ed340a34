/*
 * A 4-digit keypad screen that sets, removes or checks the screen-lock code held by Config, in the
 * mode given by INTENT_TYPE. Each key press goes from onClick to append, which edits mPassword or
 * mConfirmPassword. While mPassword is short the dots are redrawn; once it holds 4 digits onClick
 * hands off to setAgain, cancel or unlock according to mType. Set mode needs a second matching
 * entry before it stores the code. Cancel and unlock compare against the stored code, and on a
 * wrong entry they offer logout, which also clears the lock. Back is blocked in unlock mode.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.util.IntentUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class SettingLockActivity extends BaseActivity implements View.OnClickListener {

    /** 设置 */
    public static final int TYPE_SET = 1;
    /** 取消 */
    public static final int TYPE_CANCEL = 2;
    /** 解锁 */
    public static final int TYPE_UNLOCK = 3;

    /**
     * Key for the mode extra; a missing extra leaves mType at 0.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";

    /**
     * Limited to parameters and kept only at source level, so it checks mode arguments at build
     * time but not mType.
     */
    @IntDef({TYPE_SET, TYPE_CANCEL, TYPE_UNLOCK})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    private TextView setting_lock_title_tv;
    private TextView setting_lock_tip_tv;
    private TextView setting_lock_password_tv;

    private TextView dial_pad_key_1_tv;
    private TextView dial_pad_key_2_tv;
    private TextView dial_pad_key_3_tv;
    private TextView dial_pad_key_4_tv;
    private TextView dial_pad_key_5_tv;
    private TextView dial_pad_key_6_tv;
    private TextView dial_pad_key_7_tv;
    private TextView dial_pad_key_8_tv;
    private TextView dial_pad_key_9_tv;
    private TextView dial_pad_key_0_tv;
    private ImageView dial_pad_delete_iv;

    /**
     * mPassword holds the first entry. mConfirmPassword holds the confirmation and is used only in
     * TYPE_SET. append caps each one at 4 digits.
     */
    private StringBuilder mPassword = new StringBuilder(4);
    private StringBuilder mConfirmPassword = new StringBuilder(4);

    /**
     * With 0 no title is set, and after 4 digits no branch in onClick runs, so later presses
     * change nothing.
     */
    private int mType;

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra(INTENT_TYPE, 0);
    }

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);

        setContentView(R.layout.activity_setting_lock);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setting_lock_title_tv = (TextView) findViewById(R.id.setting_lock_title_tv);
        setting_lock_tip_tv = (TextView) findViewById(R.id.setting_lock_tip_tv);
        setting_lock_password_tv = (TextView) findViewById(R.id.setting_lock_password_tv);

        dial_pad_key_1_tv = (TextView) findViewById(R.id.dial_pad_key_1_tv);
        dial_pad_key_2_tv = (TextView) findViewById(R.id.dial_pad_key_2_tv);
        dial_pad_key_3_tv = (TextView) findViewById(R.id.dial_pad_key_3_tv);
        dial_pad_key_4_tv = (TextView) findViewById(R.id.dial_pad_key_4_tv);
        dial_pad_key_5_tv = (TextView) findViewById(R.id.dial_pad_key_5_tv);
        dial_pad_key_6_tv = (TextView) findViewById(R.id.dial_pad_key_6_tv);
        dial_pad_key_7_tv = (TextView) findViewById(R.id.dial_pad_key_7_tv);
        dial_pad_key_8_tv = (TextView) findViewById(R.id.dial_pad_key_8_tv);
        dial_pad_key_9_tv = (TextView) findViewById(R.id.dial_pad_key_9_tv);
        dial_pad_key_0_tv = (TextView) findViewById(R.id.dial_pad_key_0_tv);
        dial_pad_delete_iv = (ImageView) findViewById(R.id.dial_pad_delete_iv);

        dial_pad_key_1_tv.setOnClickListener(this);
        dial_pad_key_2_tv.setOnClickListener(this);
        dial_pad_key_3_tv.setOnClickListener(this);
        dial_pad_key_4_tv.setOnClickListener(this);
        dial_pad_key_5_tv.setOnClickListener(this);
        dial_pad_key_6_tv.setOnClickListener(this);
        dial_pad_key_7_tv.setOnClickListener(this);
        dial_pad_key_8_tv.setOnClickListener(this);
        dial_pad_key_9_tv.setOnClickListener(this);
        dial_pad_key_0_tv.setOnClickListener(this);
        dial_pad_delete_iv.setOnClickListener(this);

        // The title follows the mode; the tip text is left as the layout defines it until an entry
        // fails.
        if (mType == TYPE_UNLOCK) {
            setting_lock_title_tv.setText("解锁");
        } else if (mType == TYPE_SET) {
            setting_lock_title_tv.setText("设置密码");
        } else if (mType == TYPE_CANCEL) {
            setting_lock_title_tv.setText("取消锁屏");
        }
    }

    @Override
    public void onClick(View v) {
        // Every press, delete included, goes through append, so the redraw or hand-off below runs
        // after every click.
        switch (v.getId()) {
            case R.id.dial_pad_delete_iv:
                append('\b');
                break;
            case R.id.dial_pad_key_0_tv:
                append('0');
                break;
            case R.id.dial_pad_key_1_tv:
                append('1');
                break;
            case R.id.dial_pad_key_2_tv:
                append('2');
                break;
            case R.id.dial_pad_key_3_tv:
                append('3');
                break;
            case R.id.dial_pad_key_4_tv:
                append('4');
                break;
            case R.id.dial_pad_key_5_tv:
                append('5');
                break;
            case R.id.dial_pad_key_6_tv:
                append('6');
                break;
            case R.id.dial_pad_key_7_tv:
                append('7');
                break;
            case R.id.dial_pad_key_8_tv:
                append('8');
                break;
            case R.id.dial_pad_key_9_tv:
                append('9');
                break;

            default:
                break;
        }

        // The length after this press decides the display: with 3 digits the label reads "● ● ● ".
        int length = mPassword.length();

        // The hand-off runs on the press that fills the fourth digit. In cancel and unlock it
        // clears mPassword or finishes, so the next press starts a new entry.
        if (length < 4) {
            String pass = "";
            for (int i = 0; i < length; i++) {
                pass += "● ";
            }
            setting_lock_password_tv.setText(pass);
        } else {
            // In TYPE_SET, mPassword stays full, so every later press goes to setAgain.
            if (mType == TYPE_SET) {
                setAgain();
            } else if (mType == TYPE_CANCEL) {
                cancel();
            } else if (mType == TYPE_UNLOCK) {
                unlock();
            }
        }
    }

    /** 解锁 */
    private void unlock() {
        // The entry is compared as text with the code stored in Config.
        if (TextUtil.equals(Config.getScreenLock(), mPassword.toString())) {
            finish();
        } else {
            // On a wrong code the dialog offers logout or retry.
            new CommonDialog(this)
                    .setTitle("忘记密码?")
                    .setMsg("密码不正确，退出登录可重置密码")
                    .setConfirmText("退出登录")
                    .setCancelText("重试")
                    .setOnConfirmClickListener(() -> {
                        // Logging out also drops the stored lock, so the next session starts
                        // without one.
                        Config.setScreenLock(null);

                        RxBus.getDefault().post(new FinishEvent());
                        IntentUtil.toLoginActivity2(this);
                    })
                    .show();

            // The buffer and dots are cleared right after show(), not from a dialog button. The
            // next press starts a fresh entry whichever button is chosen.
            mPassword.delete(0, 4);
            setting_lock_password_tv.setText(null);
            setting_lock_tip_tv.setText("请输入锁屏密码");
        }
    }

    /** 取消锁屏 */
    private void cancel() {
        if (TextUtil.equals(Config.getScreenLock(), mPassword.toString())) {
            // On a match the confirm button closes the screen.
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg("锁屏密码已取消")
                    .singleButton()
                    .setOnConfirmClickListener(() -> finish())
                    .show();
            // The buffer is reset at once, while the dialog is still showing.
            mPassword.delete(0, 4);
            setting_lock_password_tv.setText(null);
            setting_lock_tip_tv.setText("请输入锁屏密码");

            // The lock is removed at once, before the user answers the dialog.
            Config.setScreenLock(null);
        } else {
            // The wrong-code path is the same as in unlock: offer logout, then reset the entry at
            // once.
            new CommonDialog(this)
                    .setTitle("忘记密码?")
                    .setMsg("密码不正确，退出登录可重置密码")
                    .setConfirmText("退出登录")
                    .setCancelText("重试")
                    .setOnConfirmClickListener(() -> {
                        Config.setScreenLock(null);

                        RxBus.getDefault().post(new FinishEvent());
                        IntentUtil.toLoginActivity2(this);
                    })
                    .show();

            mPassword.delete(0, 4);
            setting_lock_password_tv.setText(null);
            setting_lock_tip_tv.setText("请输入锁屏密码");
        }
    }

    /** 设置密码 */
    private void setAgain() {
        // Called on each press after the first entry is full. A confirmLength of 0 means the first
        // entry has just completed, so the user is asked to repeat it.
        int confirmLength = mConfirmPassword.length();
        if (confirmLength == 0) {
            String tip = "请再次输入密码";
            setting_lock_tip_tv.setText(tip);
            ToastUtil.showToast(tip);
        }

        // The confirmation dots start empty: right after the first entry fills, confirmLength is 0
        // and the label is cleared.
        if (confirmLength < 4) {
            String pass = "";
            for (int i = 0; i < confirmLength; i++) {
                pass += "● ";
            }
            setting_lock_password_tv.setText(pass);
        } else {
            // Entering 1234 and then 1234 stores "1234" and closes the screen; 1234 then 1243
            // opens the mismatch dialog.
            if (TextUtil.equals(mPassword.toString(), mConfirmPassword.toString())) {
                Config.setScreenLock(mPassword.toString());
                ToastUtil.showToast("设置锁屏密码成功");
                finish();
            } else {
                new CommonDialog(this)
                        .setTitle("提示")
                        .setMsg("两次密码输入不一致，请重新输入")
                        .singleButton()
                        .show();
                // Both buffers are emptied, so the next digit starts the first entry again, not
                // the confirmation.
                mPassword.delete(0, 4);
                mConfirmPassword.delete(0, 4);
                setting_lock_password_tv.setText(null);
                setting_lock_tip_tv.setText("请输入锁屏密码");
            }
        }
    }

    /**
     * Delete trims mPassword only while it holds fewer than 4 digits. Once it is full, delete
     * reaches only mConfirmPassword in TYPE_SET and does nothing in other modes. Digits fill
     * mPassword first, then mConfirmPassword in TYPE_SET. Any digits beyond that are dropped: past
     * 8 in TYPE_SET, past 4 in other modes.
     */
    private void append(char ch) {
        // '\b' is the marker onClick sends for the delete key.
        if (ch == '\b') {
            int length = mPassword.length();
            if (length < 4) {
                // Delete on an empty entry does nothing.
                if (length > 0) {
                    mPassword.deleteCharAt(length - 1);
                }
            } else {
                if (mType == TYPE_SET) {
                    int confirmLength = mConfirmPassword.length();
                    if (confirmLength > 0) {
                        mConfirmPassword.deleteCharAt(confirmLength - 1);
                    }
                }
            }
        } else {
            if (mPassword.length() < 4) {
                mPassword.append(ch);
            } else {
                if (mType == TYPE_SET) {
                    // In set mode the ninth and later digits are dropped here, because by then the
                    // comparison has already run.
                    if (mConfirmPassword.length() < 4) {
                        mConfirmPassword.append(ch);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The unlock screen can be left only by a correct code, which finishes it, or by logging
        // out.
        if (mType == TYPE_UNLOCK) {
            return;
        }

        super.onBackPressed();
    }
}
