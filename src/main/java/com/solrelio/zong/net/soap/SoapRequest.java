/*
 * Wraps the server's SOAP operations for the rest of the app. Most public methods build a
 * parameter map from their arguments and from the session in App (token, user ID), wrap a
 * SoapClient call in a Single or Observable, and pass it to the two private subscribe helpers.
 * Those helpers run the blocking call on the IO scheduler and deliver results on the Android main
 * thread. A keep-alive timer repeats the heartbeat call and keeps MediaCore's connected flag in
 * step with the results. File upload streams files in Base64 chunks through a fixed sequence of
 * server calls, emitting progress, and a static flag set from another thread can halt it.
 */
package com.solrelio.zong.net.soap;

import SLW.Android.MediaServerSocket.MediaCore;
import SLW.Android.MediaServerSocket.Request;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.qiao.util.GsonUtil;
import com.qiao.util.SharedPrefUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.model.soap.GroupBean;
import com.solrelio.zong.model.soap.MonitorBean;
import com.solrelio.zong.model.soap.MonitorGroupBean;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.NetworkLifecycle;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.HardwareUtil;
import com.solrelio.zong.util.QueryMediaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SoapRequest {

    /**
     * Reset to false when an upload starts and set to true by stopUpload; the chunk loop reads it
     * before sending each chunk.
     */
    private static boolean STOP;
    /**
     * Holds the current interval subscription so that heart can dispose it before starting
     * another, which leaves at most one heartbeat timer running.
     */
    private static Disposable mHeartTimer;


    /**
     * 绑定Activity生命周期与观察者，自动取消订阅
     */
    private static <T> void subscribe(NetworkLifecycle provider, Single<T> observable, SoapSubscriber<T> subscriber) {
        // A null observable means nothing is subscribed and the subscriber is never called. A
        // provider ties the subscriber's disposal to a lifecycle, and this binding happens before
        // subscribing. A null subscriber is replaced so results are simply dropped.
        if (observable != null) {
            if (provider != null) {
                provider.bindToLifecycle(subscriber);
            }
            if (subscriber == null) {
                subscriber = new EmptySubscriber<>();
            }
            // subscribeOn(io) keeps the network call off the main thread, and
            // observeOn(mainThread) lets callbacks show toasts or update views directly.
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * 绑定Activity生命周期与观察者，自动取消订阅
     */
    private static void subscribeProgress(NetworkLifecycle provider, Observable<ProgressModel> observable, SoapProgressObserver subscriber) {
        // Same threading as subscribe, but a null subscriber is not replaced here.
        if (observable != null) {
            if (provider != null) {
                provider.bindToLifecycle(subscriber);
            }
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }


    /**
     * Disposing the old timer first keeps repeated calls, such as the one after reLogin, from
     * stacking timers that would each send heartbeats.
     */
    public static void heart() {
        // 重启定时
        if (mHeartTimer != null && !mHeartTimer.isDisposed()) {
            mHeartTimer.dispose();
            mHeartTimer = null;
        }
        // The interval first fires 5 seconds after this call and then every 5 seconds, on RxJava's
        // computation scheduler. Each tick reads the session from App again, so a token replaced
        // by reLogin is used from the next tick on.
        mHeartTimer = Observable.interval(5, TimeUnit.SECONDS)
                .subscribe(aLong -> SoapRequest.UserKeepALive(App.getInstance(), null));
    }

    /**
     * 用户登录
     */
    public static void UserLogin1(NetworkLifecycle life, String account, String pwd, SoapSubscriber<UserModel> subscriber) {
        // The device serial from HardwareUtil is sent with the credentials, along with a fixed
        // terminal value.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", pwd);
        params.put("terminal", 1);
        params.put("terminalSn", HardwareUtil.getSerialNo());
        // The emitter e goes to SoapClient together with the expected result type. Nothing is sent
        // until subscribe subscribes, and the call then runs on an IO thread.
        subscribe(life, Single.create(e -> SoapClient.callObject("UserLogin1", params, UserModel.class, e)), subscriber);
    }

    /**
     * 自动重新登录
     */
    public static void reLogin() {
        // Logs in again with the account and password stored in the current App session. The null
        // lifecycle means no screen can cancel this call. The order on success matters: the user
        // model is stored before heart restarts the timer, so heartbeats carry the new token, and
        // then the socket side is logged in again.
        UserLogin1(null, App.getUserModel().Account, App.getUserModel().Password, new SoapSubscriber<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                ToastUtil.showToast("重新登录成功");
                App.setUserModel(userModel);
                SoapRequest.heart();
                Request.reLogin();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast("重新登录失败: " + error);
            }
        });
    }

    /**
     * 用户注册
     */
    public static void UserRegister(NetworkLifecycle life, String account, String pwd, String phone, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", pwd);
        params.put("phone", phone);
        subscribe(life, Single.create(e -> SoapClient.callObject("UserRegister", params, Object.class, e)), subscriber);
    }

    /**
     * 获取联系人列表
     */
    public static void UserListByClient(NetworkLifecycle life, SoapSubscriber<List<UserModel>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("userId", App.getUserModel().UserID);
        subscribe(life, Single.create(e -> SoapClient.callList("UserListByClient", params, UserModel.class, e)), subscriber);
    }

    /**
     * 用户心跳
     */
    public static void UserKeepALive(NetworkLifecycle life, SoapSubscriber<Object> subscriber) {
        // The token goes both as its own parameter and inside the JSON client-info string built
        // below.
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        JsonObject json = new JsonObject();
        json.addProperty("UserID", App.getUserModel().UserID);
        json.addProperty("ToKen", App.getUserModel().ToKen);
        json.addProperty("Account", App.getUserModel().Account);
        json.addProperty("Terminal", App.getUserModel().Terminal);
        params.put("jsonClientInfo", json.toString());
        // This subscriber is always used, and the subscriber argument is not. It posts only on
        // transitions: if the flag is true and a call fails, the flag becomes false and one event
        // is posted, while further failures post nothing. Errors that SoapSubscriber turns into
        // ReLoginEvent never reach onFailure, so they leave the flag unchanged.
        SoapSubscriber<Object> stateSubscriber = new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!MediaCore.getmIsConnected()) {
                    MediaCore.setmIsConnected(true);
                    RxBus.getDefault().post(new SocketStateEvent(true));
                }
            }

            @Override
            public void onFailure(String error) {
                if (MediaCore.getmIsConnected()) {
                    MediaCore.setmIsConnected(false);
                    RxBus.getDefault().post(new SocketStateEvent(false));
                }
            }
        };
        subscribe(life, Single.create(e -> SoapClient.callObject("UserKeepALive", params, Object.class, e)), stateSubscriber);
    }

    /**
     * 资源查询(共享)
     */
    public static void GetResourcesAll(NetworkLifecycle life, int pageSize, int pageIndex, SoapSubscriber<List<ResourceBean>> subscriber) {
        // The shared query passes userId -1. GetResourcesMine passes the logged-in user's ID
        // instead.
        GetResources(life, -1, pageSize, pageIndex, subscriber);
    }

    /**
     * 资源查询(我的)
     */
    public static void GetResourcesMine(NetworkLifecycle life, int pageSize, int pageIndex, SoapSubscriber<List<ResourceBean>> subscriber) {
        GetResources(life, App.getUserModel().UserID, pageSize, pageIndex, subscriber);
    }

    /**
     * 资源查询
     */
    private static void GetResources(NetworkLifecycle life, int userId, int pageSize, int pageIndex, SoapSubscriber<List<ResourceBean>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("userId", userId);
        // dataType is fixed to "All" for both the shared and the personal query.
        params.put("dataType", "All");
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        subscribe(life, Single.create(e -> SoapClient.callList("GetResources", params, ResourceBean.class, e)), subscriber);
    }

    /**
     * 删除媒体文件
     */
    public static void DelResources(NetworkLifecycle life, int resourcesId, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("userId", App.getUserModel().UserID);
        params.put("resourcesId", resourcesId);
        subscribe(life, Single.create(e -> SoapClient.callObject("DelResources", params, Object.class, e)), subscriber);
    }

    /**
     * 更新用户信息
     */
    public static void UpdateUserInfo(NetworkLifecycle life, UserModel user, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("userId", App.getUserModel().UserID);
        // The token and user ID come from the current session, not from the user argument, whose
        // full JSON is sent as the new info.
        params.put("jsonLoginInfo", GsonUtil.toJson(user));
        subscribe(life, Single.create(e -> SoapClient.callObject("UpdateUserInfo", params, Object.class, e)), subscriber);
    }

    /**
     * 修改密码
     */
    public static void UserChangePassword(NetworkLifecycle life, String oldPwd, String newPwd, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("account", App.getUserModel().Account);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        subscribe(life, Single.create(e -> SoapClient.callObject("UserChangePassword", params, Object.class, e)), subscriber);
    }

    /**
     * 根据群组ID获取子群组
     */

    public static void GetSubordinateGroupsByUser(NetworkLifecycle life, int groupId, SoapSubscriber<List<GroupBean>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        // The parameter keys are sent exactly as written, so their spelling and case here must
        // match what this operation expects.
        params.put("token", App.getUserModel().ToKen);
        params.put("msID", App.getUserModel().MediaServerID);
        params.put("groupID", groupId);
        subscribe(life, Single.create(e -> SoapClient.callList("GetSubordinateGroupsByUser", params, GroupBean.class, e)), subscriber);
    }

    /**
     * 获取监控列表
     */
    public static void AllMonitorGroupDeviceList(NetworkLifecycle life, int groupId, SoapSubscriber<List<MonitorBean>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        params.put("GroupID", groupId);
        subscribe(life, Single.create(e -> SoapClient.callList("AllMonitorGroupDeviceList", params, MonitorBean.class, e)), subscriber);
    }

    public static void AllMonitorGroupList(NetworkLifecycle life, SoapSubscriber<List<MonitorGroupBean>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("toKen", App.getUserModel().ToKen);
        subscribe(life, Single.create(e -> SoapClient.callList("AllMonitorGroupList", params, MonitorGroupBean.class, e)), subscriber);
    }

    /**
     * 上报报警
     */
    public static void UserAlarmReportDr(NetworkLifecycle life, String eventType, String lon, String lat, String defUsers, String monitorNumber, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", App.getUserModel().UserID);
        // A fresh random eventId is generated on each call, so a cancel does not reuse the ID of
        // the report it follows.
        params.put("dr", 1);
        params.put("terminalSN", HardwareUtil.getSerialNo());
        params.put("eventId", PBSignal.getRandomKey());
        params.put("eventType", eventType);
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("defUsers", defUsers);
        params.put("monitorNumber", monitorNumber);
        params.put("ternimalType", 0);
        subscribe(life, Single.create(e -> SoapClient.callObject("UserAlarmReportDr", params, Object.class, e)), subscriber);
    }

    /**
     * 取消报警
     */
    public static void UserAlarmCancelDr(NetworkLifecycle life, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", App.getUserModel().UserID);
        params.put("dr", 1);
        params.put("terminalSN", HardwareUtil.getSerialNo());
        params.put("eventId", PBSignal.getRandomKey());
        subscribe(life, Single.create(e -> SoapClient.callObject("UserAlarmCancelDr", params, Object.class, e)), subscriber);
    }

    /**
     * 上报位置信息
     */
    public static void UserGPSReportDr(NetworkLifecycle life, String lon, String lat, SoapSubscriber<Object> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", App.getUserModel().UserID);
        params.put("dr", 1);
        params.put("terminalSN", HardwareUtil.getSerialNo());
        params.put("lon", lon);
        params.put("lat", lat);
        subscribe(life, Single.create(e -> SoapClient.callObject("UserGPSReportDr", params, Object.class, e)), subscriber);
    }


    /**
     * 上传文件列表
     */
    public static void upload(NetworkLifecycle life, ArrayList<ResourceBean> list, SoapProgressObserver subscriber) {
        // The whole multi-file upload runs inside a single Observable on an IO thread, and
        // progress models arrive on the main thread.
        subscribeProgress(life, Observable.create(e -> upload(list, e)), subscriber);
    }

    /**
     * The user is read from the JSON saved in SharedPreferences rather than from App; if no model
     * can be parsed, the only emission is an error. totalAll is the int sum of every FileSize; for
     * example, files of 3000 and 5000 bytes give 8000.
     */
    private static void upload(ArrayList<ResourceBean> list, ObservableEmitter<ProgressModel> e) {
        String json = SharedPrefUtil.getString(Config.KEY_USER_MODEL);
        UserModel userModel = GsonUtil.fromJson(json, UserModel.class);
        if (userModel != null) {
            // Resetting here means a stopUpload from an earlier upload does not abort this one,
            // but a stop requested before this line is lost.
            STOP = false;
            int progressAll = 0;
            int totalAll = 0;
            for (ResourceBean bean : list) {
                totalAll += bean.FileSize;
            }
            int n = list.size();
            for (int i = 0; i < n; i++) {
                ResourceBean bean = list.get(i);
                // The same params map is reused by every server call for this file, so each stage
                // adds or removes keys to shape the next request.
                int total = bean.FileSize;
                int progress = 0;
                ProgressModel model = new ProgressModel(total, totalAll, n);
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userModel.UserID);
                params.put("type", 1);
                params.put("fileName", bean.FileName);
                BufferedInputStream fis = null;
                try {
                    // A status of 1 means the server already holds the file. Progress jumps to the
                    // full size, and only the check and submit calls are made.
                    int state = SoapClient.callInt("UploadStatus", params);
                    if (state == 1) {
                        // 已上传
                        progress = bean.FileSize;
                        progressAll += progress;
                        model.set(progress, progressAll, i);
                        // 验证并提交资源名称
                        if (checkAndSubmit(e, bean, model, params)) {
                            model.setFinished(true);
                            e.onNext(model);
                        }
                    } else {
                        // 读取文件
                        fis = new BufferedInputStream(new FileInputStream(bean.FullName));
                        // 开始上传
                        Integer serverPosition = SoapClient.callInt("UploadStart", params);
                        if (serverPosition > 0) {
                            fis.skip(serverPosition);
                            progress = serverPosition;
                            progressAll += progress;
                            model.set(progress, progressAll, i);
                            e.onNext(model);
                        }
                        // Files are read in 10240-byte chunks. Encoding only len bytes handles a
                        // shorter final chunk without sending stale buffer bytes.
                        byte[] buf = new byte[10240];
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            // A stop takes effect at the next chunk read, not during the status,
                            // start, finish or check calls. It ends the Observable with an error,
                            // and onComplete is never reached.
                            if (STOP) {
                                fis.close();
                                e.onError(new RuntimeException("Stopped"));
                                return;
                            }
                            // 读取Base64格式
                            String base64 = Base64.encodeToString(buf, 0, len, Base64.DEFAULT);
                            // 继续上传
                            params.put("position", progress);
                            params.put("base64", base64);
                            serverPosition = SoapClient.callInt("UploadContent", params);
                            if (serverPosition != -1) {
                                progress += len;
                                progressAll += len;
                                if (serverPosition == progress) {
                                    // 传输进度
                                    model.set(progress, progressAll, i);
                                    e.onNext(model);
                                } else {
                                    fis.close();
                                    e.onError(new RuntimeException("serverPosition != progress"));
                                    return;
                                }
                            } else {
                                fis.close();
                                e.onError(new RuntimeException("serverPosition == -1"));
                                return;
                            }
                        }
                        // 关闭输入流
                        fis.close();
                        // 结束上传
                        params.remove("position");
                        params.remove("base64");
                        params.put("fileSize", total);
                        int serverSize = SoapClient.callInt("UploadFinish", params);
                        // The size the server reports must equal FileSize exactly. Otherwise the
                        // loop breaks, and the remaining files are not uploaded.
                        if (serverSize == total) {
                            // 验证并提交资源
                            if (!checkAndSubmit(e, bean, model, params)) {
                                break;
                            }
                        } else {
                            e.onError(new RuntimeException("serverSize != total"));
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from a server call or from the file closes the stream, emits
                    // the error and stops all remaining files.
                    ex.printStackTrace();
                    // A call that throws once the file is open would otherwise leave it open.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    e.onError(ex);
                    break;
                }
            }
            // Reached after the last file or after a break. The create emitter ignores onComplete
            // once onError has already been signalled.
            e.onComplete();
        } else {
            e.onError(new RuntimeException("Null userModel"));
        }
    }

    /**
     * Only sets the flag. A running upload notices it at its next chunk, as described at the loop
     * check.
     */
    public static void stopUpload() {
        SoapRequest.STOP = true;
    }

    /**
     * 验证并提交资源
     */
    private static boolean checkAndSubmit(ObservableEmitter<ProgressModel> e, ResourceBean bean, ProgressModel model, HashMap<String, Object> params) throws Exception {
        // Removes the fileSize left by the finish call and sends a fixed check text in the base64
        // slot. It returns true only when both UploadCheck and UploadSubmit succeed, and every
        // false path emits an error first. The bean is changed: its thumbnail data is filled in
        // before it is serialized into jsonInfo.
        params.remove("fileSize");
        params.put("base64", "检验内容");
        boolean check = SoapClient.callBool("UploadCheck", params);
        if (check) {
            params.remove("base64");
            // 缩略图Base64
            bean.ThumbnailData = QueryMediaUtil.generateThumbnailData(bean.FullName);
            // 资源对象属性
            params.put("jsonInfo", GsonUtil.toJson(bean));
            // 资源共享
            boolean share = SoapClient.callBool("UploadSubmit", params);
            if (share) {
                model.setFinished(true);
                e.onNext(model);
                return true;
            } else {
                e.onError(new RuntimeException("submit failed"));
            }
        } else {
            e.onError(new RuntimeException("check failed"));
        }
        return false;
    }


}
