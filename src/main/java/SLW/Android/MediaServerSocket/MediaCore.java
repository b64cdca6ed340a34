/*
 * Bridges a native media socket library to the app. Outgoing signals are serialized to JSON and
 * handed to the native send and heart functions, and incoming JSON is parsed into PBSignal and
 * routed. Responses are matched to waiting callbacks in a shared CallbackPool by Key, while
 * requests and messages become RxBus events. Connection state lives in static fields, and a
 * connect result is delivered as a synthetic response under the CONNECTION key, so connect must
 * register its callback before the socket state is reported.
 */
package SLW.Android.MediaServerSocket;

import com.qiao.util.GsonUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.event.CallCancelEvent;
import com.solrelio.zong.event.CallClosureEvent;
import com.solrelio.zong.event.CallRequestEvent;
import com.solrelio.zong.event.LivePublishMsgEvent;
import com.solrelio.zong.event.LivePublishStopEvent;
import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.net.socket.PBSignal;

public class MediaCore {
    private static final String TAG = "MediaCore";
    private static MediaCore mInstance;
    private static CallbackPool mCallbackPool = new CallbackPool();
    /**
     * Updated by mediaSocketState and read by send to decide between sending and failing at once.
     */
    private static boolean mIsConnected;
    private static final String KEY_CONNECTION = "CONNECTION";
    /**
     * Set when a Relogin message arrives; while it is true, socket state events are not posted to
     * RxBus.
     */
    private static boolean mRelogin;

    static {
        // Loads the native library when the class is first used, before any native method can be
        // called.
        System.loadLibrary("V2VServer");
    }

    private MediaCore() {
    }

    public static MediaCore getInstance() {
        if (mInstance == null) synchronized (MediaCore.class) {
            if (mInstance == null) {
                mInstance=new MediaCore();
            }
        }
        return mInstance;
    }

    public static void setmIsConnected(boolean mIsConnected) {
        MediaCore.mIsConnected = mIsConnected;
    }

    public static boolean getmIsConnected() {
        return MediaCore.mIsConnected;
    }

    /**
     * Drops null input and any JSON that GsonUtil turns into null. Heartbeat signals are only
     * logged at info level; everything else is logged as a warning and routed.
     */
    private static void dispatchReceive(String data) {
        if (data == null) return;
        PBSignal response = GsonUtil.fromJson(data, PBSignal.class);
        if (response == null) return;
            if (!"heart".equals(response.SignalName)) {
        	    LogUtil.w(TAG, "\n" +
                    "==============================  <-- RECEIVE \n" +
                    "    " + response + "\n" +
                    "==============================  <-- END RECEIVE\n");
                dispatchReceive(response);
            }else{
                LogUtil.i(TAG, "\n" +
                        "==============================  <-- RECEIVE \n" +
                        "    " + response + "\n" +
                        "==============================  <-- END RECEIVE\n");
            }
    }

    /**
     * Among REQUEST signals only CallRequest raises an event, and among MESSAGE signals only the
     * listed names do; other names are ignored. RESPONSE signals resolve the pending callback with
     * the same Key.
     */
    private static void dispatchReceive(PBSignal response) {
        if (response.SignalType == PBSignal.REQUEST) {
            if (TextUtil.equals(response.SignalName, "CallRequest")) {
                RxBus.getDefault().post(new CallRequestEvent(response));
            }
        } else if (response.SignalType == PBSignal.MESSAGE) {
            if (TextUtil.equals(response.SignalName, "Relogin")) {
                mRelogin=true;
                RxBus.getDefault().post(new ReLoginEvent(response.Message));
            } else if (TextUtil.equals(response.SignalName, "CallCancel")) {
                RxBus.getDefault().post(new CallCancelEvent(response));
            } else if (TextUtil.equals(response.SignalName, "CallClosure")) {
                RxBus.getDefault().post(new CallClosureEvent(response));
            } else if (TextUtil.equals(response.SignalName, "LivePublishStop")) {
                RxBus.getDefault().post(new LivePublishStopEvent(response.Message));
            } else if (TextUtil.equals(response.SignalName, "LivePublishMessage")) {
                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.MESSAGE, response.Message));
            } else if (TextUtil.equals(response.SignalName, "LivePublishError")) {
                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.ERROR, response.Message));
            } else if (TextUtil.equals(response.SignalName, "LivePublishBindSLWChannelNumber")) {
                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.CHANNEL, response.Message));
            }
        } else if (response.SignalType == PBSignal.RESPONSE) {
            mCallbackPool.callback(response);
        }
        // Checked after routing for every signal type, so any signal carrying this message text
        // triggers a relogin.
        if (TextUtil.equals(response.Message, "网络连接已超时")) {
            Request.reLogin();
        }
    }

    //region jni
    private static native void connectSocket(String ip, int port);

    static native void disConnectSocket();

    /**
     * Resolves a pending connect callback with a response whose Result is the new state: true
     * leads to onSuccess, and false to onFailure with no message. If no callback is waiting, only
     * the state and the event are updated.
     */
    private static void mediaSocketState(boolean state) {
        MediaCore.mIsConnected = state;
        LogUtil.e(TAG, "socket state changed: " + state);

        PBSignal response = new PBSignal();
        response.Key = KEY_CONNECTION;
        response.Result = state;
        mCallbackPool.callback(response);
        if(!mRelogin)
        RxBus.getDefault().post(new SocketStateEvent(mIsConnected));
    }

    //endregion

    //region socket
    static void connect(String ip, int port, SocketCallback callback) {
        // Registered under CONNECTION with a 60-second timeout before either branch, so both the
        // immediate reply below and a later state report find it.
        callback.set(
                KEY_CONNECTION,
                60
        );
        mCallbackPool.add(callback);
        if (mIsConnected) {
            PBSignal response = new PBSignal();
            response.Key = KEY_CONNECTION;
            response.Result = mIsConnected;
            mCallbackPool.callback(response);
        } else {
            // The native connect runs on its own thread so the caller is not blocked. The callback
            // then completes only when a CONNECTION response is dispatched or its 60-second
            // timeout fires.
            new Thread(() -> connectSocket(ip, port)).start();
        }
    }

    private static native void send(int from, int to, String msg);

    /**
     * When disconnected, the callback fails synchronously on the caller's thread, a relogin is
     * requested and the request is not sent.
     */
    static void send(int from, int to, PBSignal request, SocketCallback callback) {
        if(!mRelogin)
        RxBus.getDefault().post(new SocketStateEvent(mIsConnected));
        if (!mIsConnected) {
            if (callback != null) {
                callback.onFailure("流媒体服务器已断开");
            }
            Request.reLogin();
        } else {
            // Registered before the native send so a quick reply can find it; CallbackPool reads
            // request.Timeout as seconds.
            if (callback != null) {
                    callback.set(
                            request.Key,
                            request.Timeout
                    );
                    mCallbackPool.add(callback);
            }
            send(from, to, GsonUtil.toJson(request));
            LogUtil.w(TAG, "\n" +
                    "==============================  --> SEND [" + from+" -> "+to+"]"+"\n" +
                    "    " + request + "\n" +
                    "==============================  --> END SEND\n");

        }
    }

    private static native void heart(int from, String data);

    /**
     * Heartbeats carry no callback, so nothing waits for a reply or times out.
     */
    static void heart(int from, PBSignal request) {
        heart(from, GsonUtil.toJson(request));
    }

    //endregion

    //region native
    public native void nativeSetReceiveDataPointer(long ptr);
    public native long nativeGetSendvideoPointer();
    public native long nativeGetSendaudioPointer();
    /**
     * 触摸屏录制
     *
     * @param data      录制数据
     * @param data_size 数据大小
     * @param time_ms   时间戳
     */
    public static native void screenSend(byte[] data, int data_size, double time_ms);

    /**
     * 录制开关
     *
     * @param isRecord true:开始，false：停止
     */
    public static native void setRecordScreen(boolean isRecord);

    /**
     * 通话数据
     */
    public static native void setCallInfo(int callType, int sessionId, int userChannel);
    // endregion


}
