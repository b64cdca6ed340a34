/*
 * Broadcasts the device screen live. Before starting, the user can pick a capture size.
 * onRecordStart asks for the system's screen-capture consent only while no MediaProjection is
 * held, and keeps a granted one for later runs. recordScreen then starts the encoder, shows a
 * floating window with mute and stop controls, and sends the user to the launcher so that other
 * apps are captured; onRecordStop unlocks the size choice and removes the window.
 */
package com.solrelio.zong.activity;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.codec.MediaRecorder;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.dialog.SingleChoiceDialog;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.CallFloatWindow;

/**
 * 录屏直播(当前屏幕直播)
 */

public class ScreenLiveActivity extends LivePublishActivity {
    /**
     * Identifies the screen-capture consent result in onActivityResult.
     */
    public static final int REQUEST_CODE_RECORD_SCREEN = 101;

    /**
     * Kept after the first grant, so later broadcasts skip the consent screen.
     */
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mMediaProjectionManager;
    private TextView screen_live_text_button_tv;
    private CallFloatWindow mCallFloatWindow;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_screen_live);
    }

    @Override
    protected void initData() {
        mLiveMode = LiveMode.Screen;
        // 默认使用原始尺寸
        mVideoConfig = VideoConfig.getScreenConfigOriginal();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        screen_live_text_button_tv = findViewById(R.id.screen_live_text_button_tv);
        screen_live_text_button_tv.setOnClickListener(v -> textButtonClick());
        screen_live_text_button_tv.setOnTouchListener(new OnPressEffectTouchListener());
    }

    /**
     * Sets mVideoConfig from the choice: position 0 is original size, 1 is half, and anything else
     * is quarter. The label takes the chosen text.
     */
    protected void textButtonClick() {
        new SingleChoiceDialog(ScreenLiveActivity.this)
                .addItem("原始尺寸")
                .addItem("1/2尺寸")
                .addItem("1/4尺寸")
                .setOnItemCheckListener((position, text) -> {
                    screen_live_text_button_tv.setText(text);
                    if (position == 0) {
                        mVideoConfig = VideoConfig.getScreenConfigOriginal();
                    } else if (position == 1) {
                        mVideoConfig = VideoConfig.getScreenConfigHalf();
                    } else {
                        mVideoConfig = VideoConfig.getScreenConfigQuarter();
                    }
                }).show();
    }

    /**
     * On API 21 and above the manager is fetched on every start, and onActivityResult uses it.
     * Without a stored projection the consent screen opens, and recording continues from its
     * result.
     */
    @Override
    protected void onRecordStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (mMediaProjection == null) {
                Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(intent, REQUEST_CODE_RECORD_SCREEN);
            } else {
                recordScreen();
            }
        } else {
            // Older systems have no MediaProjection, so the broadcast ends at once.
            ToastUtil.showToast("仅 Android 5.0 及以上系统支持录屏");
            stopPublish();
        }
    }

    @Override
    protected void onRecordStop() {
        // The size choice is locked during recording and unlocked again here.
        screen_live_text_button_tv.setEnabled(true);
        mCallFloatWindow.dismiss();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void recordScreen() {
        screen_live_text_button_tv.setEnabled(false);
        // Encoder errors show their message and close the activity.
        mMediaRecorder = new MediaRecorder(mMediaProjection, 0, 1, mVideoConfig, e -> {
            ToastUtil.showToast(e.getMessage());
            finish();
        });
        mMediaRecorder.start();
        mCallFloatWindow = new CallFloatWindow(mClickListener);
        mCallFloatWindow.show();
        // Leaves the app so the projection captures whatever the user opens next, while the
        // floating window stays on screen for control.
        IntentUtil.toLauncherActivity();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD_SCREEN) {
            // getMediaProjection returns null when the user declines or cancels, and the broadcast
            // then ends.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection == null) {
                ToastUtil.showToast("录屏权限被拒绝");
                stopPublish();
            } else {
                recordScreen();
            }
        }
    }

    /**
     * Floating-window controls: mute goes to the recorder's microphone toggle and stop ends the
     * broadcast.
     */
    private CallFloatWindow.OnFloatClickListener mClickListener = new CallFloatWindow.OnFloatClickListener() {
        @Override
        public void mute(boolean mute) {
            mMediaRecorder.toggleMic(mute);
        }

        @Override
        public void stop() {
            stopPublish();
        }
    };
}
