/*
 * Runs a live publish from either the camera or a screen capture, with the mode taken from the
 * launching intent. In camera mode the view previews the camera in portrait. Starting the
 * recording switches the window to landscape, and the landscape configuration callback then builds
 * the recorder over the camera view and starts a one-second status timer. In screen mode, starting
 * asks for capture consent; after a short delay a recorder is built over the projection, a
 * floating call window is shown and the user is sent to the launcher. Returning to the activity
 * while that float window exists tears down the screen recorder and switches back to the camera
 * layout in landscape. mVideoConfig, mMediaRecorder and mLiveMode are shared by all these paths,
 * and each path reads or replaces them.
 */
package com.solrelio.zong.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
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
import com.solrelio.zong.codec.MediaRecorder;
import com.solrelio.zong.codec.video.CameraView;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SingleChoiceDialog;
import com.solrelio.zong.event.LivePublishMsgEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.net.socket.constant.CallState;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.CallFloatWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 相机直播
 */

public class CameraLiveActivity extends LivePublishActivity {

    /**
     * Key of the Serializable LiveMode extra read in initData; any value other than
     * LiveMode.Camera, null included, selects screen mode.
     */
    public static final String INTENT_LIVE_MODE = "INTENT_LIVE_MODE";

    /**
     * Request code of the combined camera and microphone permission request, matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_CAMERA = 100;
    /**
     * Request code of the screen capture consent activity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_RECORD_SCREEN = 101;

    private TextView camera_live_text_button_tv;
    private ImageView camera_live_switch_iv;

    private CameraView camera_live_camera_view;
    private View camera_live_cover_view;

    private TextView live_publish_time_tv;
    private TextView live_publish_network_tv;
    private TextView live_publish_channel_tv;
    private CheckBox live_publish_mic_cb;

    /**
     * The manager is fetched again on each capture attempt, but a granted projection is kept, so
     * later attempts skip the consent screen and go straight to recordScreen.
     */
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;

    /**
     * Subscription of the one-second ticker; null means no ticker runs, which lets startTimer be
     * called from several paths without starting a second one.
     */
    private Disposable mTimer;

    /**
     * Non-null only while a screen capture is running with the user away from the activity;
     * onResume uses it as the sign that the user has come back from screen mode.
     */
    private CallFloatWindow mCallFloatWindow;

    /**
     * Controls on the floating window. Mute is passed to the recorder, and stop goes through
     * onBackPressed, so it ends the live the same way the back key does.
     */
    private CallFloatWindow.OnFloatClickListener mClickListener = new CallFloatWindow.OnFloatClickListener() {

        @Override
        public void mute(boolean mute) {
            mMediaRecorder.toggleMic(mute);
        }

        @Override
        public void stop() {
            onBackPressed();
        }
    };

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_camera_live);
    }

    @Override
    protected void initData() {
        // Read before initViews runs, because the layout setup there branches on this mode.
        mLiveMode = (LiveMode) getIntent().getSerializableExtra(INTENT_LIVE_MODE);
        if (mLiveMode == LiveMode.Camera) {
            if (!PermissionUtil.hasCameraPermission() || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions go in one request. The result handler looks only at the first
                // grant result, the camera's.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_CAMERA);
            }
            // The camera preset gets orientation 90 for the portrait preview;
            // onConfigurationChanged sets it to 0 once the window turns landscape.
            mVideoConfig = VideoConfig.getCameraConfigDefault();
            mVideoConfig.orientation = 90;
        } else {
            mVideoConfig = VideoConfig.getScreenConfigOriginal();
        }
        // Marks the app busy for the whole life of this screen; onDestroy sets it back to idle.
        App.setCallState(CallState.BUSY);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        camera_live_text_button_tv = (TextView) findViewById(R.id.camera_live_text_button_tv);
        live_publish_channel_tv = (TextView) findViewById(R.id.live_publish_channel_tv);
        live_publish_mic_cb = (CheckBox) findViewById(R.id.live_publish_mic_cb);
        live_publish_time_tv = (TextView) findViewById(R.id.live_publish_time_tv);
        live_publish_network_tv = (TextView) findViewById(R.id.live_publish_network_tv);
        camera_live_switch_iv = (ImageView) findViewById(R.id.camera_live_switch_iv);
        camera_live_camera_view = (CameraView) findViewById(R.id.camera_live_camera_view);
        camera_live_cover_view = findViewById(R.id.camera_live_cover_view);

        // The same button opens a quality dialog for camera mode or a size dialog for screen mode.
        camera_live_text_button_tv.setOnClickListener(v -> {
            if (mLiveMode == LiveMode.Camera) {
                textButtonClickCamera();
            } else {
                textButtonClickScreen();
            }
        });
        // The label starts out naming the preset chosen in initData, the first item of the
        // matching dialog.
        camera_live_text_button_tv.setText(mLiveMode == LiveMode.Camera ? "流畅" : "原始尺寸");
        // The camera view and the source switch appear only in camera mode; screen mode shows a
        // cover view in their place.
        camera_live_switch_iv.setVisibility(mLiveMode == LiveMode.Camera ? View.VISIBLE : View.GONE);
        camera_live_camera_view.setVisibility(mLiveMode == LiveMode.Camera ? View.VISIBLE : View.GONE);
        camera_live_cover_view.setVisibility(mLiveMode == LiveMode.Camera ? View.GONE : View.VISIBLE);

        camera_live_switch_iv.setOnClickListener(v -> imageButtonClick());
        camera_live_text_button_tv.setOnTouchListener(new OnPressEffectTouchListener());
        camera_live_switch_iv.setOnTouchListener(new OnPressEffectTouchListener());
        live_publish_mic_cb.setOnCheckedChangeListener((buttonView, isChecked) -> toggleMic(isChecked));

        if (mLiveMode == LiveMode.Camera) {
            // 预览相机
            camera_live_camera_view.setConfig(mVideoConfig);
        }
    }

    /**
     * Orientation, source and definition are read before the dialog opens. The new preset then
     * keeps the current orientation and camera, and choosing the item whose index equals the
     * current definition changes nothing.
     */
    protected void textButtonClickCamera() {
        int orientation = mVideoConfig.orientation;
        int source = mVideoConfig.source;
        int definition = mVideoConfig.definition;

        new SingleChoiceDialog(this)
                .addItem("流畅")
                .addItem("标清")
                .addItem("高清")
                .setOnItemCheckListener((position, text) -> {
                    if (position != definition) {
                        camera_live_text_button_tv.setText(text);
                        if (position == 0) {
                            // 流畅
                            mVideoConfig = VideoConfig.getCameraConfigDefault();
                        } else if (position == 1) {
                            // 标清
                            mVideoConfig = VideoConfig.getCameraConfigSD();
                        } else {
                            // 高清
                            mVideoConfig = VideoConfig.getCameraConfigHD();
                        }
                        // A fresh preset carries its own orientation and source, so the old ones
                        // are copied back before changeConfig applies the new preset to the
                        // running recorder or to the preview.
                        mVideoConfig.orientation = orientation;
                        mVideoConfig.source = source;
                        changeConfig();
                    }
                })
                .show();
    }

    /**
     * Replaces mVideoConfig and the label on every choice, with no compare against the current
     * size. changeConfig is not called, so the choice is only read when recordScreen builds a
     * recorder.
     */
    protected void textButtonClickScreen() {
        new SingleChoiceDialog(this)
                .addItem("原始尺寸")
                .addItem("1/2尺寸")
                .addItem("1/4尺寸")
                .setOnItemCheckListener((position, text) -> {
                    camera_live_text_button_tv.setText(text);
                    if (position == 0) {
                        // 原始尺寸
                        mVideoConfig = VideoConfig.getScreenConfigOriginal();
                    } else if (position == 1) {
                        // 1/2尺寸
                        mVideoConfig = VideoConfig.getScreenConfigHalf();
                    } else {
                        // 1/4尺寸
                        mVideoConfig = VideoConfig.getScreenConfigQuarter();
                    }
                })
                .show();
    }

    /**
     * Source 1 counts as the front camera, so the first item offers the other camera. The screen
     * capture item is added only while recording.
     */
    protected void imageButtonClick() {
        boolean isRecording = mMediaRecorder != null && mMediaRecorder.isRecording();
        boolean isFront = mVideoConfig.source == 1;
        String cameraItem = isFront ? "后置摄像头" : "前置摄像头";
        SingleChoiceDialog dialog = new SingleChoiceDialog(this).addItem(cameraItem);
        if (isRecording) {
            dialog.addItem("屏幕抓取");
        }
        dialog.setOnItemCheckListener((position, text) -> {
            // Position 0 flips the source between 1 and 0 and applies it at once. Position 1 can
            // exist only while recording and starts the screen capture path.
            if (position == 0) {
                // 摄像头
                mVideoConfig.source = isFront ? 0 : 1;
                changeConfig();
            } else {
                // 屏幕
                requestPermission();
            }
        }).show();
    }

    /**
     * Does nothing before a recorder exists; the mic checkbox is shown only once recording has
     * started.
     */
    private void toggleMic(boolean isChecked) {
        if (mMediaRecorder != null) {
            mMediaRecorder.toggleMic(isChecked);
        }
    }

    /**
     * In camera mode no recorder is made here: the setup controls are hidden, the live status is
     * shown, and landscape() leads to onConfigurationChanged, which builds the recorder. Screen
     * mode runs the same consent steps as requestPermission, but below API 21 it also stops the
     * publish.
     */
    @Override
    protected void onRecordStart() {
        if (mLiveMode == LiveMode.Camera) {
            live_publish_top_bar.setEnabled(false);
            live_publish_save_button_tv.setVisibility(View.GONE);
            camera_live_text_button_tv.setVisibility(View.GONE);
            live_publish_channel_tv.setVisibility(View.VISIBLE);
            live_publish_time_tv.setVisibility(View.VISIBLE);
            live_publish_mic_cb.setVisibility(View.VISIBLE);
            live_publish_rg.setVisibility(View.GONE);

            landscape();
        } else {
            // 录屏直播
            if (Build.VERSION.SDK_INT >= 21) {
                mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mMediaProjection == null) {
                    Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
                    startActivityForResult(intent, REQUEST_CODE_RECORD_SCREEN);
                } else {
                    recordScreen();
                }
            } else {
                ToastUtil.showToast("仅 Android 5.0 及以上系统支持录屏");
                stopPublish();
            }
        }
    }

    /**
     * Puts back the setup controls, stops the ticker and always finishes the activity, so stopping
     * a live also closes this screen.
     */
    @Override
    protected void onRecordStop() {
        live_publish_top_bar.setEnabled(true);
        live_publish_save_button_tv.setVisibility(View.VISIBLE);
        camera_live_text_button_tv.setVisibility(View.VISIBLE);
        live_publish_channel_tv.setVisibility(View.GONE);
        live_publish_time_tv.setVisibility(View.GONE);
        live_publish_mic_cb.setVisibility(View.GONE);
        live_publish_rg.setVisibility(View.VISIBLE);
        releaseTimer();
        finish();
    }

    /**
     * With a recorder, it is reset in place with the new config, through the concrete
     * MediaRecorder type. Without one, only the camera preview is reconfigured.
     */
    private void changeConfig() {
        if (mMediaRecorder != null) {
            ((MediaRecorder) mMediaRecorder).reset(mVideoConfig);
        } else {
            camera_live_camera_view.setConfig(mVideoConfig);
        }
    }

    /**
     * Fullscreen landscape is the layout used while streaming from the camera.
     */
    protected void landscape() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Used when capture moves to the background, so the screen is back in portrait while the user
     * is in other apps.
     */
    protected void portrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Only a landscape configuration acts here. The orientation becomes 0 to match, and any
     * earlier recorder is released first so that just one runs. If the source is 2 (screen), the
     * camera default preset is used for this recorder, but mVideoConfig keeps its other fields. A
     * recorder error shows its message and closes the activity. startTimer does nothing if the
     * ticker already runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoConfig.orientation = 0;
            releaseRecorder();

            VideoConfig videoConfig = mVideoConfig.source == 2 ?
                    VideoConfig.getCameraConfigDefault() : mVideoConfig;
            mMediaRecorder = new MediaRecorder(
                    camera_live_camera_view,
                    0,
                    1,
                    videoConfig,
                    e -> {
                        ToastUtil.showToast(e.getMessage());
                        finish();
                    });
            mMediaRecorder.start();
            startTimer();
        }
    }

    /**
     * Same steps as the screen branch of onRecordStart, except that below API 21 it only shows a
     * notice and the current live goes on.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 21) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mMediaProjection == null) {
                Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(intent, REQUEST_CODE_RECORD_SCREEN);
            } else {
                recordScreen();
            }
        } else {
            ToastUtil.showToast("仅 Android 5.0 及以上系统支持录屏");
        }
    }

    /**
     * A null projection is treated as a refusal, and nothing else changes. Otherwise the
     * projection is kept in the field for later attempts, and capture starts.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_RECORD_SCREEN) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection == null) {
                ToastUtil.showToast("录屏权限被拒绝");
            } else {
                recordScreen();
            }
        }
    }

    /**
     * Runs 200 ms later on the app's delayed poster. It releases the current recorder, usually the
     * camera one, then builds one over the projection. If the config's source is not 2, the
     * half-size screen preset is used; for example, switching from a camera at source 0 records at
     * half size. Then the ticker starts, the float window appears, the launcher is opened and the
     * window returns to portrait.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void recordScreen() {
        App.postDelay(() -> {
            releaseRecorder();
            VideoConfig videoConfig = mVideoConfig.source == 2 ?
                    mVideoConfig : VideoConfig.getScreenConfigHalf();
            mMediaRecorder = new MediaRecorder(
                    mMediaProjection,
                    0,
                    1,
                    videoConfig,
                    e ->  {
                        ToastUtil.showToast(e.getMessage());
                        finish();
                    });
            mMediaRecorder.start();
            startTimer();
            mCallFloatWindow = new CallFloatWindow(mClickListener);
            mCallFloatWindow.show();

            // 跳转回桌面
            IntentUtil.toLauncherActivity();

            portrait();
        }, 200);
    }

    /**
     * A float window here means the user has come back from a background screen capture. The
     * screen recorder is released at once. After 200 ms the camera layout is restored and
     * landscape is requested; the landscape configuration callback then rebuilds a camera
     * recorder, using the default preset while the source is still 2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCallFloatWindow != null) {
            releaseRecorder();
            App.postDelay(() -> {
                camera_live_switch_iv.setVisibility(View.VISIBLE);
                camera_live_camera_view.setVisibility(View.VISIBLE);
                camera_live_cover_view.setVisibility(View.GONE);
                live_publish_top_bar.setEnabled(false);
                live_publish_save_button_tv.setVisibility(View.GONE);
                camera_live_text_button_tv.setVisibility(View.GONE);
                live_publish_channel_tv.setVisibility(View.VISIBLE);
                live_publish_time_tv.setVisibility(View.VISIBLE);
                live_publish_mic_cb.setVisibility(View.VISIBLE);
                live_publish_rg.setVisibility(View.GONE);

                landscape();
                // Cleared inside the delayed task, so a later resume does not run this switch
                // again.
                if (mCallFloatWindow != null) {
                    mCallFloatWindow.dismiss();
                    mCallFloatWindow = null;
                }
            }, 200);
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // Events of other kinds are ignored by this screen.
        if (rxEvent instanceof LivePublishMsgEvent) {
            LivePublishMsgEvent event = (LivePublishMsgEvent) rxEvent;
            // CHANNEL carries the channel name. Every other type is shown to the user in a dialog.
            if (event.type == LivePublishMsgEvent.CHANNEL) {
                live_publish_channel_tv.setText(String.format("视联网频道: %s", event.msg));
            } else {
                new CommonDialog(this)
                        .setTitle("提示")
                        .setMsg(event.msg)
                        .singleButton().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored, and so is the empty result array of a cancelled
        // request.
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 打开相机
                camera_live_camera_view.open();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showToast("相机权限被拒绝");
            }
        }
    }

    /**
     * Observable.interval with a one-second initial delay emits 0, 1, 2 and so on, so the first
     * tick shows 0 ms after one second, and tick 59 shows 59000 ms. Each tick also updates the
     * float window's time, and once a recorder exists it updates the label with the recorder's FPS
     * and the current upload speed.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        String time = DateFormatUtil.formatTime(aLong * 1000);
                        live_publish_time_tv.setText(time);
                        if (mCallFloatWindow != null) {
                            mCallFloatWindow.setTime(time);
                        }
                        if (mMediaRecorder != null) {
                            live_publish_network_tv.setText(String.format("↑%sFPS %s",
                                    mMediaRecorder.getFPS(), NetworkUtil.getCurrentTxSpeed()));
                        }
                    });
        }
    }

    /**
     * The field is nulled after disposing, so that a later startTimer can build a new ticker.
     */
    private void releaseTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    /**
     * Sets the call state back to idle to match initData, stops the ticker, and removes the float
     * window so that it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.setCallState(CallState.IDLE);
        releaseTimer();
        if (mCallFloatWindow != null) {
            mCallFloatWindow.dismiss();
            mCallFloatWindow = null;
        }
    }
}
