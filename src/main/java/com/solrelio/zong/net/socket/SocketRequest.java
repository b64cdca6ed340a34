/*
 * Keeps one process-wide SocketClient to the media server and turns app actions into Packets sent
 * over it: login, calls, live publish and play, heartbeats and media frames. connect() builds the
 * client and dials it on a background thread, using the server address from App.getUserModel().
 * Each request method wraps a model in a PBSignal and addresses it with the current user's ID as
 * source and a destination ID, which is 0 for server-side requests. send() hands the packet to the
 * current client and silently drops it when none exists. close() stops the heartbeat before
 * closing the socket, so heart() has to be started again after every successful connect.
 */
package com.solrelio.zong.net.socket;

import android.support.annotation.NonNull;

import com.qiao.util.LogUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.MediaPlayer;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.CallRecordModel;
import com.solrelio.zong.model.socket.InitCodecModel;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.model.socket.LivePublishModel;
import com.solrelio.zong.model.socket.LoginModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.net.socket.constant.LiveSource;
import com.solrelio.zong.net.socket.constant.TerminalType;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class SocketRequest {

    private static final String TAG = "SocketRequest";
    /**
     * Connect timeout in milliseconds passed to socket.connect, so a single dial gives up after 20
     * seconds.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Shared by every sender; connect() replaces it and close() nulls it, so code on other threads
     * may see either value.
     */
    private static SocketClient mSocket;
    /**
     * Wall-clock time of the last accepted connect(), used to drop repeated calls that arrive
     * within 500 ms.
     */
    private static long LAST_CONNECT_TIME;
    /**
     * Subscription of the running heartbeat interval; it is null or disposed when no heartbeat is
     * active.
     */
    private static Disposable mHeartTimer;

    public static void connect(ConnectionCallback callback) {
        // A call within 500 ms of the previous accepted one returns without dialing and without
        // invoking the callback; for example, calls at t=1000 and t=1300 leave only the first.
        if (System.currentTimeMillis() - LAST_CONNECT_TIME < 500) {
            LogUtil.d(TAG, "LAST_CONNECT_TIME");
            return;
        } else {
            LAST_CONNECT_TIME = System.currentTimeMillis();

            // Closing first also stops the heartbeat, so a new connection needs heart() again,
            // which reconnect() does on success.
            if (mSocket != null) {
                SocketRequest.close();
            }

            // The thread keeps to this client: close() or a later connect() may replace mSocket meanwhile.
            SocketClient socket = mSocket = new SocketClient();

            // Dialing blocks for up to TIMEOUT, so it runs off the caller's thread, and both
            // callback methods are invoked on this worker thread.
            new Thread(() -> {
                try {
                    String ip = App.getUserModel().MediaServerIP;
                    String port = App.getUserModel().MediaServerPort;
                    // A missing address reports failure at once, without the 5-second delay used
                    // in the catch below.
                    if (ip == null || port == null) {
                        if (callback != null) callback.onFailure("流媒体IP为空");
                        return;
                    }

                    // Integer.valueOf throws NumberFormatException, which is a subclass of
                    // IllegalArgumentException, so a bad port is reported through the same failure
                    // path as an I/O error.
                    socket.connect(new InetSocketAddress(ip, Integer.valueOf(port)), TIMEOUT);

                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (IOException | IllegalArgumentException e) {// 端口不是数字或超出范围
                    e.printStackTrace();
                    try {
                        // Failure is reported only after this 5-second wait, so a caller that
                        // retries from onFailure, like reconnect(), dials again at most about
                        // every 5 seconds plus the dial time.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                }

            }).start();
        }
    }

    /**
     * On each failure it calls itself again, so attempts repeat, spaced by the delay in connect(),
     * until one succeeds or the network check fails. On success it restarts the heartbeat that the
     * close() inside connect() had stopped.
     */
    public static void reconnect() {
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showToast("网络连接不可用");
            return;
        }

        connect(new ConnectionCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e(TAG, "reconnected to media server.");
                SocketRequest.heart();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast("重新连接流媒体服务器失败");
                SocketRequest.reconnect();
            }
        });
    }

    /**
     * Resends the login with the stored credentials; the outcome only shows a toast or writes a
     * log, and no other state is changed here.
     */
    public static void reLogin() {
        SocketRequest.login(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                ToastUtil.showToast("已重新连接至流媒体服务器");
            }

            @Override
            public void onFailure(@NonNull String msg) {
                LogUtil.e(TAG, "relogin failed.");
            }
        });
    }

    /**
     * Can be called when nothing is open: the null check makes it a no-op apart from clearing the
     * field.
     */
    public static void close() {
        SocketRequest.stopHeart();
        if (mSocket != null) {
            mSocket.close();
        }
        mSocket = null;
    }

    /**
     * True only when the device has a network, a client exists and that client reports itself
     * connected.
     */
    public static boolean isConnected() {
        return NetworkUtil.isNetworkConnected() && mSocket != null && mSocket.isConnected();
    }

    /**
     * Copies the cached user's credentials into a LoginModel and sends a Login request to ID 0,
     * passing the callback to SocketClient.send along with the packet.
     */
    public static void login(SocketCallback callback) {
        LoginModel info = new LoginModel();

        info.Account = App.getUserModel().Account;
        info.Password = App.getUserModel().Password;
        info.Name = App.getUserModel().Name;
        info.ToKen = App.getUserModel().ToKen;
        info.UserID = App.getUserModel().UserID;
        info.BindDeviceNumber = App.getUserModel().BindDeviceNumber;
        // Terminal holds the enum's numeric value and TerminalType holds the enum itself, both for
        // AndroidPhone.
        info.Terminal = TerminalType.AndroidPhone.value;
        info.TerminalType = TerminalType.AndroidPhone;
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("Login", info)), callback);
    }

    public static void getOnlineList(SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("OnLineList", null)), callback);
    }

    public static void callPhone(int userID, SocketCallback callback) {
        CallModel cr = new CallModel();

        cr.BUserID = userID;
        cr.BTerminalType = TerminalType.AndroidPhone;
        cr.CallMode = CallMode.PhoneToPhone;
        callRequest(cr, callback);
    }

    /**
     * Targets the callee by ChannelNumber and leaves BUserID unset, so the destination ID in
     * callRequest is whatever a new CallModel holds there.
     */
    public static void callSLW(String code, SocketCallback callback) {
        CallModel cr = new CallModel();
        cr.BTerminalType = TerminalType.SLW;
        cr.ChannelNumber = code;
        cr.CallMode = CallMode.PhoneToSLW;
        callRequest(cr, callback);
    }

    /**
     * 呼叫其他服务器上面的用户,只需要输入channelNo即可
     */
    public static void callUserInOtherServer(String channelNo, SocketCallback callback) {
        CallModel cr = new CallModel();
        cr.BTerminalType = TerminalType.SLW;
        cr.ChannelNumber = channelNo;
        cr.CallMode = CallMode.PhoneToPhone;
        callRequest(cr, callback);
    }

    public static void callUser(UserModel userModel, SocketCallback callback) {
        CallModel cr = new CallModel();

        cr.BUserID = userModel.UserID;
        cr.BAccount = userModel.Account;
        cr.BName = userModel.Name;
        cr.BTerminalType = TerminalType.AndroidPhone;
        cr.CallMode = CallMode.PhoneToPhone;
        callRequest(cr, callback);
    }

    /**
     * Fills the caller (A) side with the current user, so on this path A is always the local user.
     */
    private static void callRequest(CallModel cr, SocketCallback callback) {
        cr.AUserID = App.getUserModel().UserID;
        cr.AAccount = App.getUserModel().Account;
        cr.AName = App.getUserModel().Name;
        cr.ATerminalType = TerminalType.AndroidPhone;

        PBSignal signal = PBSignal.createRequest("CallRequest", cr);
        // Copies the model's Timeout onto the signal.
        signal.Timeout = cr.Timeout;

        int srcId = App.getUserModel().UserID;
        // AUserID was just set to the current user, so this always picks BUserID. The same
        // expression elsewhere picks whichever side is not local: with a local ID of 7, A=3 and
        // B=7, it sends to 3.
        int dstId = srcId == cr.AUserID ? cr.BUserID : cr.AUserID;
        send(Packet.create(srcId, dstId, signal), callback);
    }

    public static void callCancel(UserModel userModel) {
        CallModel cr = new CallModel();

        cr.AUserID = App.getUserModel().UserID;
        cr.AAccount = App.getUserModel().Account;
        cr.AName = App.getUserModel().Name;
        cr.ATerminalType = TerminalType.AndroidPhone;

        cr.BUserID = userModel.UserID;
        cr.BName = userModel.Name;
        cr.BAccount = userModel.Account;
        cr.BTerminalType = TerminalType.AndroidPhone;

        cr.CallMode = CallMode.PhoneToPhone;

        // Sent as a message with a null callback, so no reply is awaited.
        PBSignal signal = PBSignal.createMassage("CallCancel", cr);
        signal.Timeout = cr.Timeout;

        int srcId = App.getUserModel().UserID;
        int dstId = srcId == cr.AUserID ? cr.BUserID : cr.AUserID;
        send(Packet.create(srcId, dstId, signal), null);
    }

    public static void callAnswer(CallModel cr, PBSignal request) {
        // The reply is built as a response to the original request and carries the model's
        // acceptance flag and message.
        PBSignal signal = PBSignal.createResponse(request, cr.IsAccept, cr.Msg, cr);
        int srcId = App.getUserModel().UserID;
        int dstId = srcId == cr.AUserID ? cr.BUserID : cr.AUserID;
        send(Packet.create(srcId, dstId, signal), null);
    }

    public static void callReady(CallModel cr) {
        int srcId = App.getUserModel().UserID;

        // Sends the same CallReady message three times, at 0, 1 and 2 seconds, on the IO
        // scheduler.
        Observable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(aLong -> {
                    // The destination is recomputed from cr on every tick, so changes made to cr
                    // between ticks affect the later sends.
                    int dstId = srcId == cr.AUserID ? cr.BUserID : cr.AUserID;
                    PBSignal signal = PBSignal.createMassage("CallReady", cr);
                    send(Packet.create(srcId, dstId, signal), null);
                });
    }

    public static void callClosure(CallModel cr) {
        int srcId = App.getUserModel().UserID;
        int dstId = srcId == cr.AUserID ? cr.BUserID : cr.AUserID;
        PBSignal signal = PBSignal.createMassage("CallClosure", cr);
        send(Packet.create(srcId, dstId, signal), null);
    }

    public static void sendFrame(int srcId, int dstId, byte channel, MediaFrame frame) {
        // Media frames skip PBSignal and travel as PBMedia on the given channel byte, with source
        // and destination IDs supplied by the caller.
        send(Packet.create(srcId, dstId, new PBMedia(channel, frame)), null);
    }

    public static void livePublishStart(LiveMode mode, boolean saveToHLW, boolean saveToSLW, SocketCallback callback) {
        LivePublishModel info = new LivePublishModel();
        info.Mode = mode;
        // The channel number is the user's ID as text; for example, UserID 42 publishes on channel
        // "42".
        info.ChannelNumber = String.valueOf(App.getUserModel().UserID);
        info.Source = LiveSource.Phone;
        info.RecordToHLW = saveToHLW;
        info.RecordToSLW = saveToSLW;
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LivePublishStart", info)), callback);
    }

    public static void livePublishStop(SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LivePublishStop", null)), callback);
    }

    /**
     * The thumbnail text goes out as a fire-and-forget message to ID 0, with no callback.
     */
    public static void livePublishThumbnail(String base64) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createMassage("LivePublishThumbnail", base64)), null);
    }

    public static void getLiveList(SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LiveList", null)), callback);
    }

    public static void livePlayRequest(LivePlayModel info, SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LivePlayRequest", info)), callback);
    }

    public static void livePlayStart(LivePlayModel info, SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LivePlayStart", info)), callback);
    }

    public static void livePlayStop(LivePlayModel info) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("LivePlayStop", info)), null);
    }

    /**
     * Codec parameters go straight to the peer dstId rather than to server ID 0.
     */
    public static void initCodecParam(InitCodecModel info, int dstId) {
        send(Packet.create(App.getUserModel().UserID, dstId, PBSignal
                .createMassage("InitCodecParams", info)), null);
    }

    public static void callRecord(CallRecordModel info, SocketCallback callback) {
        send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                .createRequest("CallRecord", info)), callback);
    }

    /**
     * Stops any earlier timer first, so only one heartbeat runs. The first tick fires at once and
     * then every 5 seconds, each sending a SOAP keep-alive and a heart message over the socket.
     */
    public static void heart() {
        SocketRequest.stopHeart();

        mHeartTimer = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                    SoapRequest.UserKeepALive(App.getInstance(), null);
                    send(Packet.create(App.getUserModel().UserID, 0, PBSignal
                            .createMassage("heart", null)), null);
                });
    }

    /**
     * The field is cleared only when the subscription was still active; an already disposed one
     * stays referenced until the next heart() replaces it.
     */
    private static void stopHeart() {
        if (mHeartTimer != null && !mHeartTimer.isDisposed()) {
            mHeartTimer.dispose();
            mHeartTimer = null;
        }
    }

    /**
     * All outgoing traffic passes through here; with no client, the packet is dropped and its
     * callback is never invoked.
     */
    private static void send(Packet pack, SocketCallback callback) {
        if (mSocket != null)
            mSocket.send(pack, callback);
    }

    /**
     * Applied only to the client that exists now; nothing is stored here for clients created
     * later.
     */
    public static void setMediaPlayer(MediaPlayer player) {
        if (mSocket != null)
            mSocket.setMediaPlayer(player);
    }

    public static void clearMedia() {
        if (mSocket != null)
            mSocket.clearMedia();
    }

    /**
     * Both methods run on connect()'s worker thread, and at most one of them is called for each
     * accepted connect().
     */
    public interface ConnectionCallback {
        void onSuccess();

        void onFailure(String msg);
    }

}
