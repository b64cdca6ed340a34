/*
 * Process-wide Application singleton that holds shared state and drives video calls. It caches the
 * current user from Config, the last shown activity and the call state. It starts periodic GPS
 * reporting and the alarm float window according to Config. It routes RxBus events to handlers for
 * forced re-login, incoming call requests, caller cancellations and outgoing dials. The call state
 * moves IDLE → ANSWERING → BUSY or IDLE for incoming calls and IDLE → REQUESTING → BUSY or IDLE
 * for outgoing ones. Each call ends with a call record row, written as missed unless the call
 * connected.
 */
package com.solrelio.zong.global;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.crash.handler.CrashHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.qiao.util.GsonUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.solrelio.zong.R;
import com.solrelio.zong.db.callrecord.CallRecordDbUtil;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.CallCancelEvent;
import com.solrelio.zong.event.CallRequestEvent;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.FinishEvent;
import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.soap.CallRecordBean;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.NetworkLifecycle;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.CallState;
import com.solrelio.zong.net.socket.constant.TerminalType;
import com.solrelio.zong.receiver.NetworkChangeReceiver;
import com.solrelio.zong.receiver.ScreenLockReceiver;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.util.RingUtil;
import com.solrelio.zong.view.AlarmFloatWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class App extends Application implements NetworkLifecycle {
    public static final String TAG = "APP";
    @SuppressLint("StaticFieldLeak")
    private static App APP;
    private double mLongitude;
    private double mLatitude;
    /**
     * Created while the Application is constructed on the main thread, so post and postDelay run
     * their tasks on the main looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Host activity for the call and re-login dialogs and target of the call screen launch; kept
     * current from outside through setLastActivity.
     */
    private Activity mLastActivity;
    private CommonDialog mReloginDialog;
    private UserModel mCurrentUserModel;
    private UserBean.ItemsBean mCurrentUserBean;
    private LocationClient mLocationClient;
    /**
     * Checked by callRequestReceived to decide whether to ring or to refuse a caller as busy.
     */
    private CallState mCurrentCallState = CallState.IDLE;
    private CommonDialog mCallRequestDialog;
    /**
     * Runs out an unanswered incoming call. The dialog's dismiss, answer and reject handlers
     * cancel it and set it to null, so its onFinish fires only when nobody responded.
     */
    private CountDownTimer mCallRequestTimer;
    private AlarmFloatWindow mAlarmFloatWindow;
    /**
     * Stores each fix and reports it to the server, passing longitude before latitude, both as
     * decimal strings.
     */
    private BDLocationListener mBDLocationListener = bdLocation -> {
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
        SoapRequest.UserGPSReportDr(App.this, String.valueOf(mLongitude), String.valueOf(mLatitude), null);
    };

    public static void post(Runnable r) {
        App.getInstance().mHandler.post(r);
    }

    public static void postDelay(Runnable r, long delayMillis) {
        App.getInstance().mHandler.postDelayed(r, delayMillis);
    }

    public static Context getContext() {
        return APP.getApplicationContext();
    }

    public static App getInstance() {
        return APP;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ResUtil.init(getApplicationContext());
        // ResUtil is initialised first because CrashHandler below reads the app name through it.
        // APP is assigned before the location, float-window and RxBus setup that follow.
        APP = this;
        Fresco.initialize(getApplicationContext());

        LogUtil.init(false);
        CrashHandler.getInstance().init(getApplicationContext(), false, getPackageName(), ResUtil.getString(R.string.app_name), 31, "3.4.3");

        // Registered on the application context for the life of the process; it only receives
        // ACTION_SCREEN_OFF broadcasts.
        registerReceiver(new ScreenLockReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));

        registerRxBus();
        startLocationService();
        showAlarmFloat();

        // 初始化友盟SDK
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public void showAlarmFloat() {
        // Brings the window in line with Config.floatButton(). It creates the window only when
        // none exists and dismisses it only when one exists, so repeated calls do nothing extra.
        if (Config.floatButton() && mAlarmFloatWindow == null) {
            mAlarmFloatWindow = new AlarmFloatWindow();
            mAlarmFloatWindow.show();
        } else if (!Config.floatButton() && mAlarmFloatWindow != null) {
            mAlarmFloatWindow.dismiss();
            mAlarmFloatWindow = null;
        }
    }


    public void startLocationService() {
        if (Config.autoReport()) {
            // The client is created once and reused each time reporting is re-enabled or
            // reconfigured.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(getApplicationContext());
            }
            // A running client is stopped first so that the new options, such as a changed report
            // frequency, take effect on restart.
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
            mLocationClient.registerLocationListener(mBDLocationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // The report frequency is in seconds and the scan span in milliseconds: a frequency of
            // 30 gives a 30000 ms span.
            option.setScanSpan(Config.getReportFrequency() * 1000);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIgnoreKillProcess(true);
            option.setEnableSimulateGps(false);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        } else {
            // Turning reporting off tears down only a started client: the listener is removed, the
            // client stopped and dropped so the next enable builds a new one.
            if (mLocationClient != null && mLocationClient.isStarted()) {
                mLocationClient.unRegisterLocationListener(mBDLocationListener);
                mLocationClient.stop();
                mLocationClient = null;
            }
        }
    }

    public void registerNetworkListener() {
        // Each call registers a new NetworkChangeReceiver for the connectivity-change broadcast.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void registerRxBus() {
        // Events are delivered on the main thread because every handler shows dialogs or toasts.
        // Event types other than the four checked below are ignored.
        RxBus.getDefault().toObservable(RxEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxEvent -> {
                    if (rxEvent != null) {
                        if (rxEvent instanceof ReLoginEvent) {
                            reLoginReceived(((ReLoginEvent) rxEvent));
                        } else if (rxEvent instanceof CallRequestEvent) {
                            callRequestReceived(((CallRequestEvent) rxEvent).body);
                        } else if (rxEvent instanceof CallCancelEvent) {
                            callCancelReceived(((CallCancelEvent) rxEvent).body);
                        } else if (rxEvent instanceof DialEvent) {
                            sendACall(((DialEvent) rxEvent));
                        }
                    }
                });
    }

    private void callCancelReceived(PBSignal body) {
        // Closing the incoming-call dialog also runs its dismiss listener, which stops the ring
        // and cancels the timeout.
        if (mCallRequestDialog != null) {
            mCallRequestDialog.dismiss();
        }
        CallModel callModel = GsonUtil.fromJson(body.Params.get(PBSignal.JSON_MODEL), CallModel.class);
        ToastUtil.showToast("对方已取消");
        // Only a ringing call goes back to idle: a caller refused as busy may cancel during a call.
        if (mCurrentCallState == CallState.ANSWERING) {
            mCurrentCallState = CallState.IDLE;
        }
        // A cancelled incoming call is always logged as missed, with the caller's account, name
        // and user ID.
        if (callModel != null) {
            CallRecordBean recordBean = new CallRecordBean(callModel.AAccount, callModel.AName, callModel.AUserID, CallRecordBean.STATUS_IN_MISSED, System.currentTimeMillis());
            CallRecordDbUtil.insert(recordBean);
        }
    }

    private void callRequestReceived(PBSignal body) {
        if (body != null && body.Params != null) {
            CallModel callModel = GsonUtil.fromJson(body.Params.get(PBSignal.JSON_MODEL), CallModel.class);
            if (callModel != null) {
                // The record starts as missed. Only the answer path upgrades it to STATUS_IN;
                // reject and timeout store it as missed.
                CallRecordBean recordBean = new CallRecordBean(callModel.AAccount, callModel.AName, callModel.AUserID, CallRecordBean.STATUS_IN_MISSED, System.currentTimeMillis());
                // While another call is ringing, being set up or in progress, the caller gets an
                // automatic refusal and no dialog or ring is shown.
                if (mCurrentCallState != CallState.IDLE) {
                    callModel.BTerminalType = TerminalType.AndroidPhone;
                    callModel.IsAccept = false;
                    callModel.Msg = "对方暂时不能接听";
                    Request.callAnswer(callModel, body);
                } else {
                    // The app is brought to the front and the state becomes ANSWERING before the
                    // dialog appears, so a second request arriving now is refused as busy.
                    IntentUtil.moveAppToFront();
                    mCurrentCallState = CallState.ANSWERING;
                    mCallRequestDialog = (CommonDialog) new CommonDialog(mLastActivity)
                            .setTitle("来电")
                            .setMsg(String.format(Locale.CHINA, "%s(%d)请求与您视频通话", callModel.AName, callModel.AUserID))
                            .setConfirmText("接听")
                            .setCancelText("拒绝")
                            .setCancelable(false)
                            .setOnDismissListener(dialog -> {
                                RingUtil.stop();
                                if (mCallRequestTimer != null) {
                                    mCallRequestTimer.cancel();
                                    mCallRequestTimer = null;
                                }
                            })
                            .setOnConfirmClickListener(() -> {
                                if (mCallRequestTimer != null) {
                                    mCallRequestTimer.cancel();
                                    mCallRequestTimer = null;
                                }
                                callModel.BTerminalType = TerminalType.AndroidPhone;
                                callModel.IsAccept = true;
                                Request.callAnswer(callModel, body);
                                ToastUtil.showToast("已接听");
                                mCurrentCallState = CallState.BUSY;
                                recordBean.status = CallRecordBean.STATUS_IN;
                                CallRecordDbUtil.insert(recordBean);
                                IntentUtil.toCallActivity(mLastActivity, callModel);
                            })
                            .setOnCancelClickListener(() -> {
                                if (mCallRequestTimer != null) {
                                    mCallRequestTimer.cancel();
                                    mCallRequestTimer = null;
                                }
                                callModel.BTerminalType = TerminalType.AndroidPhone;
                                callModel.IsAccept = false;
                                callModel.Msg = "对方拒绝了你的视频通话请求";
                                Request.callAnswer(callModel, body);
                                ToastUtil.showToast("已拒绝");
                                mCurrentCallState = CallState.IDLE;
                                CallRecordDbUtil.insert(recordBean);
                            });
                    mCallRequestDialog.show();
                    RingUtil.start();
                    // Timeout is in seconds: a Timeout of 30 gives 30000 ms. The one-second tick
                    // does nothing; only onFinish matters.
                    mCallRequestTimer = new CountDownTimer(callModel.Timeout * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) { }

                        @Override
                        public void onFinish() {
                            // The showing check skips the timeout work when the dialog is already
                            // closed, for example after the caller cancelled.
                            if (mCallRequestDialog != null && mCallRequestDialog.isShowing()) {
                                mCallRequestDialog.dismiss();
                                ToastUtil.showToast("请求通话超时");
                                mCurrentCallState = CallState.IDLE;
                                CallRecordDbUtil.insert(recordBean);
                            }
                        }
                    };
                    mCallRequestTimer.start();
                }
            }
        }
    }

    protected void sendACall(DialEvent rxEvent) {
        UserModel user = rxEvent.user;
        // 1: 用户, 2: 手机, 3: 终端, 4: 其他服务器上的用户
        int to = rxEvent.to;
        // Calling one's own user ID is refused before any state change or request.
        if (user.UserID == getUserModel().UserID) {
            ToastUtil.showToast("不能呼叫自己");
        } else {
            // Logged as a missed outgoing call unless the callee accepts, in which case the status
            // is switched to STATUS_OUT before insert.
            CallRecordBean recordBean = new CallRecordBean(user.Account, user.Name, user.UserID, CallRecordBean.STATUS_OUT_MISSED, System.currentTimeMillis());
            setCallState(CallState.REQUESTING);
            String msg = null;
            if (to == DialEvent.TO_USER) {
                msg = String.format(Locale.CHINA, "正在呼叫 %s(%d) ...", user.Account, user.UserID);
            } else if (to == DialEvent.TO_PHONE) {
                msg = String.format(Locale.CHINA, "正在呼叫手机 %d ...", user.UserID);
            } else if (to == DialEvent.TO_SLW || to == DialEvent.TO_USER_IN_OTHER_SERVER) {
                msg = String.format(Locale.CHINA, "正在呼叫终端 %s ...", user.Account);
            }
            CommonDialog callDialog = (CommonDialog) new CommonDialog(getLastActivity())
                    .setTitle("去电")
                    .setMsg(msg)
                    .singleButton()
                    .showLoading()
                    .setConfirmText("取消")
                    .setCancelable(false)
                    .setOnConfirmClickListener(() -> {
                        ToastUtil.showToast("已取消");
                        Request.callCancel(user);
                        setCallState(CallState.IDLE);
                        CallRecordDbUtil.insert(recordBean);
                    });
            callDialog.show();
            SocketCallback callback = new SocketCallback() {

                @Override
                public void onSuccess(@NonNull PBSignal result) {
                    // The dialog closes on any reply, but the call screen opens only when the
                    // reply parses into a CallModel; any other reply ends the call as unanswered.
                    callDialog.dismiss();
                    if (result.Params != null) {
                        CallModel callModel = GsonUtil.fromJson(result.Params.get(PBSignal.JSON_MODEL), CallModel.class);
                        if (callModel != null) {
                            ToastUtil.showToast("对方接受视频通话");
                            App.setCallState(CallState.BUSY);
                            recordBean.status = CallRecordBean.STATUS_OUT;
                            CallRecordDbUtil.insert(recordBean);
                            IntentUtil.toCallActivity(App.getLastActivity(), callModel);
                            return;
                        }
                    }
                    setCallState(CallState.IDLE);
                    CallRecordDbUtil.insert(recordBean);
                }

                @Override
                public void onFailure(@NonNull String msg) {
                    ToastUtil.showToast(msg);
                    callDialog.dismiss();
                    setCallState(CallState.IDLE);
                    CallRecordDbUtil.insert(recordBean);
                }
            };

            // The four targets use different request methods, even though terminal and
            // other-server calls share one dialog message.
            if (to == DialEvent.TO_USER) {
                Request.callUser(user, callback);
            } else if (to == DialEvent.TO_PHONE) {
                Request.callPhone(user.UserID, callback);
            } else if (to == DialEvent.TO_SLW) {
                Request.callSLW(user.Account, callback);
            } else if (to == DialEvent.TO_USER_IN_OTHER_SERVER) {
                Request.callUserInOtherServer(user.Account, callback);
            }
        }
    }

    private void reLoginReceived(ReLoginEvent event) {
        if (mLastActivity != null) {
            // The dialog is built once and reused, so its text comes from the event that created
            // it.
            if (mReloginDialog == null) {
                mReloginDialog = (CommonDialog) new CommonDialog(mLastActivity)
                        .setTitle("退出登录")
                        .setMsg(event.message)
                        .singleButton()
                        .setCancelable(false)
                        .setOnConfirmClickListener(() -> {
                            RxBus.getDefault().post(new FinishEvent());
                            // FinishEvent is posted first, and the process is killed 500 ms later
                            // on the main handler.
                            postDelay(() -> android.os.Process.killProcess(android.os.Process.myPid()), 500);
                        });
            }
            mReloginDialog.show();
        }
    }

    @Override
    public void bindToLifecycle(Disposable disposable) {

    }

    public static UserModel getUserModel() {
        // Loaded from Config on first use and then served from memory.
        if (App.getInstance().mCurrentUserModel == null) {
            App.getInstance().mCurrentUserModel = Config.getUserModel();
        }
        return App.getInstance().mCurrentUserModel;
    }

    public static void setUserModel(UserModel user) {
        // Config is written before the cache, so persistent and in-memory copies match after the
        // call.
        Config.setUserModel(user);
        App.getInstance().mCurrentUserModel = user;
    }

    public static UserBean.ItemsBean getUserBean() {
        if (App.getInstance().mCurrentUserBean == null) {
            App.getInstance().mCurrentUserBean = Config.getUserBean();
        }
        return App.getInstance().mCurrentUserBean;
    }

    public static void setUserBean(UserBean.ItemsBean user) {
        Config.setUserBean(user);
        App.getInstance().mCurrentUserBean = user;
    }

    public static void updateUserBean() {
        // Writes the cached bean back through setUserBean, so edits made to the object returned by
        // getUserBean reach Config.
        setUserBean(getUserBean());
    }

    public static Activity getLastActivity() {
        return App.getInstance().mLastActivity;
    }

    public static void setLastActivity(Activity lastActivity) {
        App.getInstance().mLastActivity = lastActivity;
    }

    public static CallState getCallState() {
        return App.getInstance().mCurrentCallState;
    }

    /**
     * A plain field write with no checks; any transition is accepted.
     */
    public static void setCallState(CallState callState) {
        App.getInstance().mCurrentCallState = callState;
    }
}
