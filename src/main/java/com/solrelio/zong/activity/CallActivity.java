/*
 * Runs one video call screen. initData reads the call description from the launching intent and
 * asks for camera permission; initViews and loadData read mCallModel, so they rely on initData
 * having run first. loadData tells the remote side this end is ready, marks the app busy, starts
 * the media manager with the near and far renderers, and starts a one-second ticker for elapsed
 * time and traffic speed. The call ends when the user confirms the exit dialog, or when a closure
 * or socket-disconnect event arrives; either way the activity finishes after a delay. onDestroy
 * then uploads a call record, stops media, sets the call state back to idle and disposes both
 * timers.
 */
package com.solrelio.zong.activity;

import SLW.Android.Media.Manager.JMediaManager;
import SLW.Android.MediaServerSocket.MediaCore;
import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SingleChoiceDialog;
import com.solrelio.zong.event.CallClosureEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.CallRecordModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.CallState;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.CallFloatWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.dorradex.core.JMediaEngineCore;
import org.webrtc.SurfaceViewRenderer;

/**
 * 视频通话Activity
 */
public class CallActivity extends BaseActivity {

    /**
     * Extra key under which the launcher puts a serializable CallModel; initData reads it back
     * with getSerializableExtra and a cast.
     */
    public static final String INTENT_CALL_MODEL = "INTENT_CALL_MODEL";
    /**
     * Request codes are matched in onRequestPermissionsResult (camera) and in onActivityResult
     * (screen capture).
     */
    public static final int REQUEST_CODE_CAMERA = 100; // 请求相机权限码
    public static final int REQUEST_CODE_RECORD_SCREEN = 101; // 请求录屏
    private View call_bar;
    private TextView call_info_tv;
    private TextView call_definition_tv;
    private TextView call_time_tv;
    private TextView call_network_tv;
    private TextView call_close_tv;
    private CheckBox call_record_cb;
    private CheckBox call_mic_cb;
    private ImageView call_switch_iv;
    private ImageView call_hand_up_iv;
    private SurfaceViewRenderer call_far_surface_view;
    private SurfaceViewRenderer call_near_surface_view;
    /**
     * Elapsed-time ticker started in loadData and disposed in onDestroy.
     */
    private Disposable mTimer;
    private CallModel mCallModel;
    private JMediaManager mJMediaManager;
    /**
     * Wall-clock time at which loadData finished starting the call; while it is still 0, onDestroy
     * skips uploading the call record.
     */
    private long mStartTime;
    /**
     * Obtained once from the user's screen-capture consent and reused by later requestPermission
     * calls without asking again.
     */
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Pending auto-hide of the top and bottom bar; each time the bar is shown, the old timer is
     * disposed and a new one replaces it.
     */
    private Disposable mVisibleTimer;
    /**
     * Non-null only while screen capture runs; the ticker pushes the time text into it, and
     * onRestart or a closure event dismisses it and sets it back to null.
     */
    private CallFloatWindow mCallFloatWindow;

    @Override
    protected void initData() {
        // This dialog is dismissed 500 ms after the media manager starts in loadData.
        showLoadingDialog("准备中...");
        mCallModel = (CallModel) getIntent().getSerializableExtra(INTENT_CALL_MODEL);
        // A refusal only produces a toast in onRequestPermissionsResult; the call setup continues
        // either way.
        if (!PermissionUtil.hasCameraPermission()) {
            PermissionUtil.requestCameraPermission(this, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_call);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        call_info_tv = (TextView) findViewById(R.id.call_info_tv);
        call_time_tv = (TextView) findViewById(R.id.call_time_tv);
        call_close_tv = (TextView) findViewById(R.id.call_close_tv);
        call_record_cb = (CheckBox) findViewById(R.id.call_record_cb);
        call_network_tv = (TextView) findViewById(R.id.call_network_tv);
        call_switch_iv = (ImageView) findViewById(R.id.call_switch_iv);
        call_hand_up_iv = (ImageView) findViewById(R.id.call_hand_up_iv);
        call_mic_cb = (CheckBox) findViewById(R.id.call_mic_cb);
        call_far_surface_view = (SurfaceViewRenderer) findViewById(R.id.call_far_surface_view);
        call_near_surface_view = (SurfaceViewRenderer) findViewById(R.id.call_near_surface_view);
        call_bar = findViewById(R.id.call_bar);

        // The raise-hand button is shown only in meeting mode.
        call_hand_up_iv.setVisibility(mCallModel.CallMode == CallMode.SLWMeeting ? View.VISIBLE : View.GONE);
        // The local user is side A when their ID matches AUserID, so the remote party is B;
        // loadData, serverRecord and onDestroy repeat this same choice.
        boolean isSelf = App.getUserModel().UserID == mCallModel.AUserID;
        // String.format writes the literal "null" for null fields, and the replaces then drop
        // empty brackets, e.g. name "X", account null, ID 7 gives "X(null)[7]", then "X()[7]",
        // then "X[7]".
        call_info_tv.setText(String.format("%s(%s)[%s]", isSelf ? mCallModel.BName : mCallModel.AName, isSelf ? mCallModel.BAccount : mCallModel.AAccount, (isSelf ? mCallModel.BUserID : mCallModel.AUserID))
                .replace("null", "").replace("()", "").replace("[]", ""));
        call_switch_iv.setOnClickListener(v -> switchCamera());
        call_hand_up_iv.setOnClickListener(v -> handUp());
        call_close_tv.setOnClickListener(v -> onBackPressed());
        call_far_surface_view.setOnClickListener(v -> showBar());
        call_switch_iv.setOnTouchListener(new OnPressEffectTouchListener());
        // A checked box means the mic is on, so the mute flag passed on is the inverse.
        call_mic_cb.setOnCheckedChangeListener((buttonView, isChecked) -> mJMediaManager.SetAudioMutedEnable(!isChecked));
        call_record_cb.setOnCheckedChangeListener((buttonView, isChecked) -> serverRecord(isChecked));

        // Both renderers must share the engine's EGL context and be initialised before loadData
        // hands them to the media manager.
        call_far_surface_view.init(JMediaEngineCore.Inst().Egl().getEglBaseContext(), null);
        call_near_surface_view.init(JMediaEngineCore.Inst().Egl().getEglBaseContext(), null);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        if (mCallModel != null) {
            // callReady tells the remote side over the socket that this end is ready.
            Request.callReady(mCallModel);
        }

        App.setCallState(CallState.BUSY);
        // Passes the local user ID, then the remote party's ID chosen as in initViews.
        MediaCore.setCallInfo(App.getUserModel().UserID, App.getUserModel().UserID == mCallModel.AUserID ? mCallModel.BUserID : mCallModel.AUserID, 2);
        // The near view shows the local camera preview and the far view the remote stream; start()
        // begins media once both are attached.
        mJMediaManager = JMediaManager.getInstance()
                .MediaEngineCallSettings(call_near_surface_view)
                .setFarSurfaceView(call_far_surface_view)
                .start();

        App.postDelay(this::dismissLoadingDialog, 500);

        // 计时
        mTimer = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    String time = DateFormatUtil.formatTime(aLong * 1000);
                    call_time_tv.setText(time);
                    call_network_tv.setText(String.format("↑%s  ↓%s ", NetworkUtil.getCurrentTxSpeed(), NetworkUtil.getCurrentRxSpeed()));
                    if (mCallFloatWindow != null) {
                        mCallFloatWindow.setTime(time);
                    }
                });

        // Recorded after media and the ticker have started; onDestroy uses it as the call's start
        // time.
        mStartTime = System.currentTimeMillis();
    }

    /**
     * 切换清晰度
     */
    private void changeDefinition() {

    }

    /**
     * 举手发言
     */
    private void handUp() {
        // Both callbacks dismiss the dialog, so it never stays up after the server answers.
        showLoadingDialog("举手发言中...");
        Request.handUp(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                ToastUtil.showToast("举手发言成功");
            }

            @Override
            public void onFailure(@NonNull String result) {
                dismissLoadingDialog();
                ToastUtil.showToast(result);
            }
        });
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // The dialog has one item, labelled with the camera not currently in use; position 0
        // switches camera, and any other position starts the screen-capture flow.
        String camera = !mJMediaManager.isBackCamera() ? "后置摄像头" : "前置摄像头";
        new SingleChoiceDialog(this)
                .addItem(camera)
                .setOnItemCheckListener((position, text) -> {
                    if (position == 0) {
                        mJMediaManager.SwitchCamera();
                    } else {
                        requestPermission();
                    }
                })
                .show();
    }

    /**
     * 请求录屏权限
     */
    private void requestPermission() {
        // The media projection API exists only from Android 5.0, so older systems get a toast
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // Consent is asked only when no projection is cached; the answer arrives in
            // onActivityResult.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD_SCREEN) {
            // getMediaProjection returns null when the user declined, which is reported as a
            // refused permission.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection == null) {
                ToastUtil.showToast("录屏权限被拒绝");
            } else {
                recordScreen();
            }
        }
    }

    /**
     * 录屏
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void recordScreen() {
        // Unlike the mic checkbox, the float window's mute flag is passed through unchanged; stop
        // goes through the same confirmation dialog as the back key.
        mCallFloatWindow = new CallFloatWindow(new CallFloatWindow.OnFloatClickListener() {
            @Override
            public void mute(boolean mute) {
                mJMediaManager.SetAudioMutedEnable(mute);
            }

            @Override
            public void stop() {
                onBackPressed();
            }
        });
        mCallFloatWindow.show();
        // Sends the app to the launcher so the capture records other screens while the float
        // window keeps call controls; onRestart undoes this on return.
        IntentUtil.toLauncherActivity();
        mJMediaManager.setRecordScreen(true, mMediaProjection);
    }

    /**
     * 录制视频
     */
    private void serverRecord(boolean isChecked) {
        // The checkbox stays disabled until the server answers; both outcomes re-enable it, and
        // the checked state is left as the user set it.
        call_record_cb.setEnabled(false);
        CallRecordModel callRecordModel = new CallRecordModel();
        callRecordModel.CallKey = mCallModel.CallKey;
        callRecordModel.SourceUserID = App.getUserModel().UserID;
        callRecordModel.TargetUserID = callRecordModel.SourceUserID == mCallModel.AUserID ? mCallModel.BUserID : mCallModel.AUserID;
        // The server receives the desired state as the string "open" or "close".
        callRecordModel.Status = isChecked ? "open" : "close";

        Request.callRecord(callRecordModel, new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                call_record_cb.setEnabled(true);
            }

            @Override
            public void onFailure(@NonNull String result) {
                call_record_cb.setEnabled(true);
            }
        });
    }

    /**
     * 显示或隐藏上下栏
     */
    private void showBar() {
        // A tap toggles the bar; showing it arms a 5 s auto-hide, and only the latest timer is
        // kept.
        boolean visible = call_bar.getVisibility() == View.VISIBLE;
        if (visible) {
            call_bar.setVisibility(View.GONE);
        } else {
            call_bar.setVisibility(View.VISIBLE);
            if (mVisibleTimer != null) {
                mVisibleTimer.dispose();
                mVisibleTimer = null;
            }

            mVisibleTimer = Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> call_bar.setVisibility(View.GONE));
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming sends callClosure and finishes 2 s later whether or not a reply comes; the
        // isDestroyed guard covers the case where a closure event already finished the activity.
        new CommonDialog(this).setTitle("提示").setMsg("结束视频通话?").setOnConfirmClickListener(() -> {
            if (mCallModel != null) {
                showLoadingDialog("正在结束视频通话...");
                Request.callClosure(mCallModel);
                App.postDelay(() -> {
                    if (!isDestroyed()) {
                        ToastUtil.showToast("已结束视频通话");
                        dismissLoadingDialog();
                        finish();
                    }
                }, 2000);
            }
        }).show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onRestart() {
        super.onRestart();
        // Coming back from the launcher resets the decoder, turns screen capture off and removes
        // the float window.
        mJMediaManager.resetDecoder();
        mJMediaManager.setRecordScreen(false, null);
        if (mCallFloatWindow != null) {
            mCallFloatWindow.dismiss();
            mCallFloatWindow = null;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDestroy() {
        super.onDestroy();
        // The record names the remote party, the start and end times, and the duration text taken
        // from the ticker label. PhoneToPhone maps to the TO type when the local user is A and
        // FROM otherwise, SLWMeeting maps to meeting, and any other mode maps to terminal.
        if (mStartTime != 0) {
            boolean isSelf = App.getUserModel().UserID == mCallModel.AUserID;
            HttpRequest.record(
                    isSelf ? mCallModel.BUserID : mCallModel.AUserID,
                    App.getUserModel().Account,
                    isSelf ? mCallModel.BAccount : mCallModel.AAccount,
                    isSelf ? mCallModel.BName : mCallModel.AName,
                    DateFormatUtil.formatDate2(mStartTime),
                    DateFormatUtil.formatDate2(System.currentTimeMillis()),
                    call_time_tv.getText().toString(),
                    (mCallModel.CallMode == CallMode.PhoneToPhone
                            ? (isSelf ? HttpRequest.RECORD_TYPE_PHONE_TO_PHONE_TO : HttpRequest.RECORD_TYPE_PHONE_TO_PHONE_FROM)
                            : (mCallModel.CallMode == CallMode.SLWMeeting ? HttpRequest.RECORD_TYPE_MEETING : HttpRequest.RECORD_TYPE_PHONE_TO_TERMINAL)),
                    null);
        }

        // Media is stopped after the record is built, so the time label is still readable when the
        // record is assembled.
        mJMediaManager.stop();
        App.setCallState(CallState.IDLE);
        if (mTimer != null) {
            mTimer.dispose();
            mTimer = null;
        }
        if (mVisibleTimer != null) {
            mVisibleTimer.dispose();
            mVisibleTimer = null;
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // A closure event and a socket disconnect both end the call; the app is brought to the
        // front first because screen capture may have left it behind the launcher.
        if (rxEvent instanceof CallClosureEvent || (rxEvent instanceof SocketStateEvent && !((SocketStateEvent) rxEvent).connected)) {
            IntentUtil.moveAppToFront();
            showLoadingDialog("正在结束视频通话...");
            if (mCallFloatWindow != null) {
                mCallFloatWindow.dismiss();
                mCallFloatWindow = null;
            }

            // A shorter 500 ms delay than the user-initiated exit, with the same guard against
            // finishing twice.
            App.postDelay(() -> {
                if (!isDestroyed()) {
                    ToastUtil.showToast("已结束视频通话");
                    dismissLoadingDialog();
                    finish();
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled, and only an explicit denial is reported.
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showToast("相机权限被拒绝");
            }
        }
    }
}
