/*
 * Runs a live publish session through the socket Request API and leaves capture to subclasses
 * through two hooks. initViews binds the mode tabs and the start and save controls.
 * startButtonClick either sends the start request or, while live, goes through onBackPressed,
 * whose confirmation dialog calls stopPublish. Each request's success callback locks or unlocks
 * the controls, swaps the start icon, flips isRecording and then calls onRecordStart or
 * onRecordStop. mMediaRecorder, mVideoConfig and mThumbnailTimer are never assigned in this class,
 * but onDestroy disposes and releases them if they are set.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.codec.MediaSender;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.MultiChoiceDialog;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.CallState;
import com.solrelio.zong.net.socket.constant.LiveMode;

import io.reactivex.disposables.Disposable;

public abstract class LivePublishActivity extends BaseActivity {

    protected View live_publish_top_bar;
    protected TextView live_publish_save_button_tv;
    protected ImageView live_publish_start_iv;
    protected RadioGroup live_publish_rg;
    protected RadioButton live_publish_camera_rb;
    protected RadioButton live_publish_screen_rb;
    protected RadioButton live_publish_record_rb;

    /**
     * Disposed and nulled in onDestroy; nothing in this class creates it.
     */
    protected Disposable mThumbnailTimer;//缩略图任务

    /**
     * Sent with the start request. If it is already LiveMode.Screen when initViews runs, the
     * screen tab starts checked, so it must be set before initViews for that to happen.
     */
    protected LiveMode mLiveMode;

    protected MediaSender mMediaRecorder;
    protected VideoConfig mVideoConfig;

    /**
     * Set only in the success callbacks of the start and stop requests, so a failed request leaves
     * the start button's meaning unchanged.
     */
    private boolean isRecording;//标记是否正在录制

    /**
     * Overrides must call this first, or the protected view fields stay null.
     */
    @CallSuper
    @Override
    protected void initViews(Bundle savedInstanceState) {
        live_publish_top_bar = findViewById(R.id.live_publish_top_bar);
        live_publish_save_button_tv = findViewById(R.id.live_publish_save_button_tv);
        live_publish_start_iv = findViewById(R.id.live_publish_start_iv);
        live_publish_rg = findViewById(R.id.live_publish_rg);
        live_publish_camera_rb = findViewById(R.id.live_publish_camera_rb);
        live_publish_screen_rb = findViewById(R.id.live_publish_screen_rb);
        live_publish_record_rb = findViewById(R.id.live_publish_record_rb);

        live_publish_save_button_tv.setOnClickListener(view -> saveButtonClick());
        live_publish_start_iv.setOnClickListener(view -> startButtonClick());
        live_publish_save_button_tv.setOnTouchListener(new OnPressEffectTouchListener());
        live_publish_start_iv.setOnTouchListener(new OnPressEffectTouchListener());

        // setCompoundDrawables needs explicit bounds. With an 8dp padding and a 40dp size, each
        // bounds is (0, 8dp, 40dp, 48dp): a 40dp square drawn 8dp lower than its natural top.
        int padding = DensityUtil.dip2px(8);
        int size = DensityUtil.dip2px(40);

        Drawable cameraDrawable = ResUtil.getDrawable(R.drawable.selector_publish_camera_tab);
        cameraDrawable.setBounds(0, padding, size, size + padding);
        live_publish_camera_rb.setCompoundDrawables(null, cameraDrawable, null, null);

        Drawable screenDrawable = ResUtil.getDrawable(R.drawable.selector_publish_screen_tab);
        screenDrawable.setBounds(0, padding, size, size + padding);
        live_publish_screen_rb.setCompoundDrawables(null, screenDrawable, null, null);

        Drawable recordDrawable = ResUtil.getDrawable(R.drawable.selector_publish_local_tab);
        recordDrawable.setBounds(0, padding, size, size + padding);
        live_publish_record_rb.setCompoundDrawables(null, recordDrawable, null, null);

        // The tab is checked before the listener is attached, so this check is not undone by the
        // listener's revert to camera.
        if (mLiveMode == LiveMode.Screen) {
            live_publish_rg.check(R.id.live_publish_screen_rb);
        }

        live_publish_rg.setOnCheckedChangeListener(mOnCheckChangeListener);
    }

    /**
     * The API 21 check reads the checked tab, not mLiveMode. While live, the button goes through
     * onBackPressed, so stopping shares that confirmation dialog.
     */
    protected void startButtonClick() {
        if (live_publish_rg.getCheckedRadioButtonId() == R.id.live_publish_screen_rb && Build.VERSION.SDK_INT < 21) {
            ToastUtil.showToast("仅 Android 5.0 及以上系统支持录屏");
        } else {
            if (isRecording) {
                onBackPressed();
            } else { //开始直播
                startPublish();
            }
        }
    }

    /**
     * Reads both save flags from Config at call time. The save button is disabled while live, so
     * changes made in saveButtonClick only affect the next start.
     */
    private void startPublish() {
        showLoadingDialog("正在请求直播...");
        Request.livePublishStart(mLiveMode, Config.saveToServer(), Config.saveToSLW(), new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                // Locks the mode tabs and the save options for the length of the session;
                // stopPublish unlocks them.
                live_publish_camera_rb.setEnabled(false);
                live_publish_screen_rb.setEnabled(false);
                live_publish_record_rb.setEnabled(false);
                live_publish_save_button_tv.setEnabled(false);
                live_publish_start_iv.setImageResource(R.drawable.ico_live_publish_stop);
                ToastUtil.showToast("请求直播成功");
                isRecording = true;
                onRecordStart();
            }

            @Override
            public void onFailure(@NonNull String result) {
                dismissLoadingDialog();
                ToastUtil.showToast(result);
            }
        });
    }

    /**
     * On success this also resets the app call state to IDLE. On failure the controls stay locked
     * and isRecording stays true, so the button still means stop.
     */
    protected void stopPublish() {
        showLoadingDialog("正在结束直播...");
        Request.livePublishStop(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                App.setCallState(CallState.IDLE);
                live_publish_camera_rb.setEnabled(true);
                live_publish_screen_rb.setEnabled(true);
                live_publish_record_rb.setEnabled(true);
                live_publish_save_button_tv.setEnabled(true);
                live_publish_start_iv.setImageResource(R.drawable.ico_live_publish_start);
                ToastUtil.showToast("直播已结束");
                isRecording = false;
                onRecordStop();
            }

            @Override
            public void onFailure(@NonNull String result) {
                dismissLoadingDialog();
                ToastUtil.showToast(result);
            }
        });
    }

    /**
     * Only the camera tab is usable. Picking screen or record shows a toast and re-checks camera;
     * that fires this listener again with the camera id, which matches no case.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckChangeListener = (radioGroup, checkedId) -> {
        switch (checkedId) {
            case R.id.live_publish_screen_rb:
            case R.id.live_publish_record_rb:
                ToastUtil.showToast("该功能后期开发");
                live_publish_rg.check(R.id.live_publish_camera_rb);
                break;
        }
    };

    /**
     * Runs after the start request succeeded, the controls are locked and isRecording is true.
     */
    protected abstract void onRecordStart();

    /**
     * Runs after the stop request succeeded and the controls are unlocked again.
     */
    protected abstract void onRecordStop();

    /**
     * Nulls the field after release, so a repeat call, such as the one in onDestroy, does nothing.
     */
    protected void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling after dispose makes a second pass through this block harmless.
        if (mThumbnailTimer != null) {
            mThumbnailTimer.dispose();
            mThumbnailTimer = null;
        }
        releaseRecorder();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Decides by the recorder's own state, not isRecording. Confirming only calls stopPublish
        // and the activity stays open, so leaving takes another back press.
        if (mMediaRecorder != null && mMediaRecorder.isRecording()) {
            new CommonDialog(LivePublishActivity.this)
                    .setTitle("提示")
                    .setMsg("确认退出直播?")
                    .setOnConfirmClickListener(this::stopPublish)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each toggle writes straight to Config. Position 0 is the server flag and 1 the other, in the
     * order of the addItem calls.
     */
    protected void saveButtonClick() {
        new MultiChoiceDialog(this)
                .addItem("视频保存至服务器", Config.saveToServer())
                .addItem("视频保存至视联网", Config.saveToSLW())
                .setOnItemCheckListener((position, isChecked) -> {
                    if (position == 0) {
                        Config.saveToServer(isChecked);
                    } else if (position == 1) {
                        Config.saveToSLW(isChecked);
                    }
                })
                .show();
    }
}
