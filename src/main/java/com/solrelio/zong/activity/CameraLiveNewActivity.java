/*
 * Runs a live publishing session from the camera or, when the mode is not Camera, from the screen,
 * and shows its timer, channel and upload speed. initData picks the video config from the LiveMode
 * extra and marks the user BUSY, initViews binds the preview renderer, and loadData hands that
 * renderer to the shared JMediaManager. onRecordStart switches the UI into live layout and forces
 * landscape, and the first landscape configuration change starts the manager and the timers.
 * Stopping, whether by the user or by a socket disconnect, finishes the activity. onDestroy then
 * reports the session if it started, resets the call state, disposes the timers and stops the
 * manager.
 */
package com.solrelio.zong.activity;

import SLW.Android.Media.Manager.JMediaManager;
import SLW.Android.MediaServerSocket.MediaCore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SingleChoiceDialog;
import com.solrelio.zong.event.LivePublishMsgEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.socket.constant.CallState;
import com.solrelio.zong.net.socket.constant.LiveMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.dorradex.core.JMediaEngineCore;
import org.webrtc.SurfaceViewRenderer;

/**
 * Relies on the parent activity for mLiveMode, mVideoConfig, mThumbnailTimer, the shared top bar
 * and save views, stopPublish, and for calling onRecordStart and onRecordStop.
 */
public class CameraLiveNewActivity extends LivePublishActivity {

    /**
     * The value must be a serialized LiveMode; if it is missing, mLiveMode is null, which is not
     * Camera, so initData picks the screen config.
     */
    public static final String INTENT_LIVE_MODE = "INTENT_LIVE_MODE";

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the camera and microphone
     * request made in initData.
     */
    public static final int REQUEST_CODE_CAMERA = 100;

    private TextView live_publish_time_tv;
    private TextView live_publish_network_tv;
    private TextView live_publish_channel_tv;
    private CheckBox live_publish_mic_cb;
    private ImageView camera_live_switch_iv;
    private SurfaceViewRenderer camera_live_camera_view;
    private View camera_live_cover_view;
    private View camera_live_tip_view;

    /**
     * Non-null only while the elapsed-time ticker is running, so onBackPressed also uses it to
     * tell whether a live session is in progress.
     */
    private Disposable mTimer;
    private JMediaManager mJMediaManager;
    /**
     * Stays 0 until publishing starts in onConfigurationChanged; onDestroy reads it as the session
     * start time for its report.
     */
    private long mStartTime;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_camera_live_new);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mLiveMode = (LiveMode) intent.getSerializableExtra(INTENT_LIVE_MODE);
        if (mLiveMode == LiveMode.Camera) {
            // The request fires if either permission is missing, and it is asynchronous, so the
            // video config below is set without waiting for the user's answer.
            if (!PermissionUtil.hasCameraPermission() || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_CAMERA);
            }
            mVideoConfig = VideoConfig.getCameraConfigDefault();
            mVideoConfig.orientation = 90;
        } else {
            mVideoConfig = VideoConfig.getScreenConfigOriginal();
        }
        // Paired with the reset to IDLE in onDestroy, so the busy state lasts for the lifetime of
        // this activity.
        App.setCallState(CallState.BUSY);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        live_publish_channel_tv = (TextView) findViewById(R.id.live_publish_channel_tv);
        live_publish_mic_cb = (CheckBox) findViewById(R.id.live_publish_mic_cb);
        live_publish_time_tv = (TextView) findViewById(R.id.live_publish_time_tv);
        live_publish_network_tv = (TextView) findViewById(R.id.live_publish_network_tv);
        camera_live_switch_iv = (ImageView) findViewById(R.id.camera_live_switch_iv);
        camera_live_camera_view = (SurfaceViewRenderer) findViewById(R.id.camera_live_camera_view);
        camera_live_cover_view = findViewById(R.id.camera_live_cover_view);
        camera_live_tip_view = findViewById(R.id.camera_live_tip_view);

        // The renderer has to be initialised with the media engine's EGL context before loadData
        // passes it to JMediaManager as the publish surface.
        camera_live_camera_view.init(JMediaEngineCore.Inst().Egl().getEglBaseContext(), null);

        // In screen mode both the camera switch button and the preview are hidden, because no
        // camera image is published.
        camera_live_switch_iv.setVisibility(mLiveMode == LiveMode.Camera ? View.VISIBLE : View.GONE);
        camera_live_camera_view.setVisibility(mLiveMode == LiveMode.Camera ? View.VISIBLE : View.GONE);

        camera_live_switch_iv.setOnClickListener((v) -> imageButtonClick());
        camera_live_switch_iv.setOnTouchListener(new OnPressEffectTouchListener());

        live_publish_mic_cb.setOnCheckedChangeListener((buttonView, isChecked) -> toggleMic(isChecked));

        // Shows the user's ID as the channel until a CHANNEL LivePublishMsgEvent replaces the
        // text.
        live_publish_channel_tv.setText(String.format("视联网频道: %s", App.getUserModel().UserID));
    }


    @Override
    protected void loadData(boolean showLoading) {
        // The publish settings use camera_live_camera_view, so this must run after initViews has
        // bound it; the far-end renderer is a new view that is never added to the layout.
        super.loadData(showLoading);

        // 配置直播推流
        mJMediaManager = JMediaManager.getInstance().MediaEnginePublishSettings(camera_live_camera_view)
                .setFarSurfaceView(new SurfaceViewRenderer(getApplicationContext()));
    }

    /**
     * 切换摄像头
     */
    protected void imageButtonClick() {
        // The dialog offers one item, the camera not in use, so position 0 is the only choice and
        // picking it toggles between front and back.
        boolean isBack = mJMediaManager.isBackCamera();// 当前是否是后置摄像头
        String camera = isBack ? "前置摄像头" : "后置摄像头";
        SingleChoiceDialog dialog = new SingleChoiceDialog(this)
                .addItem(camera);
        dialog.setOnItemCheckListener(((pos, item) -> {
            if (pos == 0) {
                mJMediaManager.SwitchCamera();
            }
        })).show();
    }

    /**
     * 关闭/开启麦克风
     */
    private void toggleMic(boolean check) {
        // The guard covers checkbox changes that come before loadData has created the manager or
        // after onDestroy has cleared it.
        if (mJMediaManager != null) {
            // Checked means the microphone is on, so the mute flag is the inverse of the checkbox
            // state.
            mJMediaManager.SetAudioMutedEnable(!check);
        }
    }

    @Override
    protected void onRecordStart() {

        // Each visibility change here is mirrored in reverse by onRecordStop.
        live_publish_top_bar.setEnabled(false);
        live_publish_save_button_tv.setVisibility(View.GONE);
        live_publish_channel_tv.setVisibility(View.VISIBLE);
        live_publish_time_tv.setVisibility(View.VISIBLE);
        live_publish_mic_cb.setVisibility(View.VISIBLE);
        live_publish_rg.setVisibility(View.GONE);
        camera_live_cover_view.setVisibility(View.GONE);
        camera_live_tip_view.setVisibility(View.GONE);

        // Registers the current user ID with MediaCore before the orientation change below starts
        // publishing.
        MediaCore.setCallInfo(App.getUserModel().UserID, 0, 1);

        // The landscape switch leads to onConfigurationChanged, which starts the stream, so
        // recording does not begin until the rotation takes effect.
        landscape();
    }

    @Override
    protected void onRecordStop() {
        live_publish_top_bar.setEnabled(true);
        live_publish_save_button_tv.setVisibility(View.VISIBLE);
        live_publish_channel_tv.setVisibility(View.GONE);
        live_publish_time_tv.setVisibility(View.GONE);
        live_publish_mic_cb.setVisibility(View.GONE);
        live_publish_rg.setVisibility(View.VISIBLE);

        // Finishing hands the session report and all cleanup to onDestroy.
        finish();
    }

    /**
     * 横屏
     */
    protected void landscape() {
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the first change to landscape starts publishing. A non-zero mStartTime marks that a
        // stream began, which onDestroy checks before reporting.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mStartTime == 0) {
            // 开启直播
            mJMediaManager.start();
            mStartTime = System.currentTimeMillis();
            // The ticker starts at the same moment as mStartTime, so the time label and the
            // reported start time stay in step.
            startTimer();
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        if (rxEvent instanceof LivePublishMsgEvent) {
            LivePublishMsgEvent event = (LivePublishMsgEvent) rxEvent;
            // CHANNEL carries new channel text; every other type is shown as a dialog.
            if (event.type == LivePublishMsgEvent.CHANNEL) {
                live_publish_channel_tv.setText(String.format("视联网频道: %s", event.msg));
            } else {
                CommonDialog dialog = new CommonDialog(this)
                        .setTitle("提示")
                        .setMsg(event.msg)
                        .singleButton();
                dialog.show();
            }
        } else if (rxEvent instanceof SocketStateEvent) {
            SocketStateEvent event = (SocketStateEvent) rxEvent;
            // A lost socket connection ends the live session through the same path as a normal
            // stop, which finishes the activity.
            if (!event.connected) {
                onRecordStop();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code falls through and is ignored.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    break;
                }
                // Only grantResults[0] is examined; in the order requested in initData this is the
                // CAMERA entry.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.showToast("相机权限被拒绝");
                }
                break;
        }
    }

    /**
     * 开启计时器
     */
    private void startTimer() {
        if (mTimer == null) {
            // interval emits 0, 1, 2, … with the first value one second after subscribing, so the
            // label shows i*1000 ms; after 60 seconds, for example, i is 59 and 59000 ms is
            // formatted.
            mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((i) -> {
                        String time = DateFormatUtil.formatTime(i * 1000);
                        live_publish_time_tv.setText(time);

                        // The speed part of the label is refreshed from NetworkUtil once per tick.
                        live_publish_network_tv.setText(String.format("↑%sFPS %s", 0, NetworkUtil.getCurrentTxSpeed()));

                    });
        }

        // Created once together with mTimer and disposed with it in releaseTimer.
        if (mThumbnailTimer == null) {
            mThumbnailTimer = Observable.interval(2, 10, TimeUnit.SECONDS).subscribe(aLong -> {
            });
        }
    }

    /**
     * 监听系统"返回键"按钮, 当用户处于直播状态, 点击"返回键"退出直播页面
     */
    @Override
    public void onBackPressed() {
        // Asks for confirmation only while a session is live (manager present and ticker running);
        // otherwise back closes the activity right away.
        if (mJMediaManager != null && mTimer != null) {
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg("确认退出直播?")
                    .setOnConfirmClickListener(this::stopPublish)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 释放Timer
     */
    private void releaseTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            // Clearing the field lets startTimer create a new ticker and makes onBackPressed treat
            // the session as no longer live.
            mTimer = null;
        }
        if (mThumbnailTimer != null && !mThumbnailTimer.isDisposed()) {
            mThumbnailTimer.dispose();
            mThumbnailTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The duration sent is the time label's current text, so the report uses the last value
        // the ticker displayed.
        if (mStartTime != 0) {
            HttpRequest.record(0, App.getUserModel().Account, null, null, DateFormatUtil.formatDate2(mStartTime),
                    DateFormatUtil.formatDate2(System.currentTimeMillis()), live_publish_time_tv.getText().toString(), HttpRequest.RECORD_TYPE_LIVE_PUBLISH_CAMERA, null);
        }

        App.setCallState(CallState.IDLE);

        releaseTimer();
        if (mJMediaManager != null) {
            // Nulling the manager makes the guard in toggleMic skip any checkbox change that
            // arrives later.
            mJMediaManager.stop();
            mJMediaManager = null;
        }
        super.onDestroy();
    }

}
