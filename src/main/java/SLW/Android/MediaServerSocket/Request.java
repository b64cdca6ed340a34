/*
 * Builds and sends the app's signaling messages to the media server. Each public method reads the
 * logged-in user from App.getUserModel(), fills a model object, wraps it in a PBSignal and hands
 * it to MediaCore.send(fromUserId, toUserId, signal, callback). createRequest is used where a
 * SocketCallback waits for the reply, createMassage for one-way notices, and createResponse to
 * answer a signal received from a peer. The expected order is connect, then login, then heart,
 * which reLogin chains through nested callbacks; call messages are addressed to the peer, while
 * most other requests use target id 0.
 */
package SLW.Android.MediaServerSocket;

import android.support.annotation.NonNull;

import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.CallRecordModel;
import com.solrelio.zong.model.socket.InitCodecModel;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.model.socket.LivePublishModel;
import com.solrelio.zong.model.socket.LoginModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.net.socket.constant.LiveSource;
import com.solrelio.zong.net.socket.constant.TerminalType;

public class Request {

    public static void connect(SocketCallback socketCallback) {
        // Each connect begins by tearing down the current socket, so calling it twice leaves one
        // connection, not two.
        disconnect();

        String mediaServerIP = App.getUserModel().MediaServerIP;
        String mediaServerPort = App.getUserModel().MediaServerPort;

        // Both values come from the stored user model as strings; Integer.valueOf runs only after
        // the port passed validation, and a bad IP or port reports through onFailure at once
        // without any socket attempt.
        if (TextUtil.isValidateIP(mediaServerIP) && TextUtil.isValidatePort(mediaServerPort)) {
            MediaCore.connect(mediaServerIP, Integer.valueOf(mediaServerPort), socketCallback);
        } else {
            socketCallback.onFailure("不合法的流媒体IP或端口");
        }
    }

    public static void disconnect() {
        MediaCore.disConnectSocket();
    }

    /**
     * Identifies this device to the server using the credentials and token saved in the user
     * model; it should follow a successful connect, and the reply arrives through socketCallback.
     */
    public static void login(SocketCallback socketCallback) {
        LoginModel model = new LoginModel();

        model.Account = App.getUserModel().Account;
        model.Password = App.getUserModel().Password;
        model.Name = App.getUserModel().Name;

        model.ToKen = App.getUserModel().ToKen;
        model.UserID = App.getUserModel().UserID;
        model.BindDeviceNumber = App.getUserModel().BindDeviceNumber;
        // The terminal is sent twice, as its raw value and as the enum, both for an Android phone.
        model.Terminal = TerminalType.AndroidPhone.value;
        model.TerminalType = TerminalType.AndroidPhone;

        PBSignal request = PBSignal.createRequest("Login", model);
        MediaCore.send(model.UserID, 0, request, socketCallback);
    }

    /**
     * Reconnects and logs in again, restarting the heartbeat only after login succeeds; login runs
     * inside the connect callback because it needs the new socket.
     */
    public static void reLogin() {
        connect(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                login(new SocketCallback() {
                    @Override
                    public void onSuccess(@NonNull PBSignal result) {
                        ToastUtil.showToast("重新连接成功");

                        heart();
                    }

                    @Override
                    public void onFailure(@NonNull String result) {
                        ToastUtil.showToast("重新登录失败: " + result);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull String result) {

            }
        });
    }

    public static void heart() {
        // A one-way "heart" message with no payload, passed to MediaCore.heart rather than send.
        MediaCore.heart(App.getUserModel().UserID, PBSignal.createMassage("heart", null));
    }

    public static void onLineList(SocketCallback socketCallback) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("OnLineList", null), socketCallback);
    }

    /**
     * 呼叫人
     */
    public static void callPhone(int BUserID, SocketCallback socketCallback) {
        CallModel model = new CallModel();

        model.BUserID = BUserID;
        model.BTerminalType = TerminalType.AndroidPhone;
        model.CallMode = CallMode.PhoneToPhone;

        callRequest(model, socketCallback);
    }

    /**
     * 呼叫SLW终端
     */
    public static void callSLW(String ChannelNumber, SocketCallback socketCallback) {
        // No BUserID is set; the SLW terminal is identified only by its channel number.
        CallModel model = new CallModel();

        model.BTerminalType = TerminalType.SLW;
        model.ChannelNumber = ChannelNumber;
        model.CallMode = CallMode.PhoneToSLW;

        callRequest(model, socketCallback);
    }

    /**
     * 呼叫其他流媒体服务器中的用户
     */
    public static void callUserInOtherServer(String ChannelNumber, SocketCallback socketCallback) {
        CallModel model = new CallModel();

        // Same target fields as callSLW, but PhoneToPhone mode is what sets this apart as a call
        // to a phone user.
        model.BTerminalType = TerminalType.SLW;
        model.ChannelNumber = ChannelNumber;
        model.CallMode = CallMode.PhoneToPhone;

        callRequest(model, socketCallback);
    }

    /**
     * 呼叫
     */
    public static void callUser(UserModel userModel, SocketCallback socketCallback) {
        CallModel model = new CallModel();

        model.BUserID = userModel.UserID;
        model.BAccount = userModel.Account;
        model.BName = userModel.Name;
        model.BTerminalType = TerminalType.AndroidPhone;
        model.CallMode = CallMode.PhoneToPhone;

        callRequest(model, socketCallback);
    }

    /**
     * Shared tail of every outgoing call: stamps the current user as the A (calling) side, so
     * callers only fill in the B side and the mode.
     */
    private static void callRequest(CallModel model, SocketCallback socketCallback) {
        model.AUserID = App.getUserModel().UserID;
        model.AAccount = App.getUserModel().Account;
        model.AName = App.getUserModel().Name;
        model.ATerminalType = TerminalType.AndroidPhone;

        PBSignal request = PBSignal.createRequest("CallRequest", model);
        // Copies the call model's own Timeout onto the signal so the wait for a reply uses the
        // value carried by CallModel.
        request.Timeout = model.Timeout;

        int currentUserId = App.getUserModel().UserID;
        // AUserID was just set to the current user, so the target resolves to BUserID; for example
        // user 12 calling 34 sends from 12 to 34.
        MediaCore.send(currentUserId, currentUserId == model.AUserID ? model.BUserID : model.AUserID, request, socketCallback);
    }

    /**
     * Cancels a ringing phone-to-phone call; the model is rebuilt from scratch with the same A and
     * B fields callUser would use.
     */
    public static void callCancel(UserModel userModel) {
        CallModel model = new CallModel();

        model.AUserID = App.getUserModel().UserID;
        model.AAccount = App.getUserModel().Account;
        model.AName = App.getUserModel().Name;
        model.ATerminalType = TerminalType.AndroidPhone;

        model.BUserID = userModel.UserID;
        model.BAccount = userModel.Account;
        model.BName = userModel.Name;
        model.BTerminalType = TerminalType.AndroidPhone;

        model.CallMode = CallMode.PhoneToPhone;

        // Sent as a one-way message with a null callback, so no reply is awaited.
        PBSignal request = PBSignal.createMassage("CallCancel", model);
        request.Timeout = model.Timeout;

        int currentUserId = App.getUserModel().UserID;
        MediaCore.send(currentUserId, currentUserId == model.AUserID ? model.BUserID : model.AUserID, request, null);
    }

    /**
     * Replies to the incoming CallRequest signal, carrying the accept flag and message from
     * callModel.
     */
    public static void callAnswer(CallModel callModel, PBSignal remoteRequest) {
        int currentUserId = App.getUserModel().UserID;
        PBSignal request = PBSignal.createResponse(remoteRequest, callModel.IsAccept, callModel.Msg, callModel);
        // Here the model comes from the peer, so the comparison matters: if user 34 called us
        // (12), AUserID is 34, 12 ≠ 34, and the answer goes to 34.
        MediaCore.send(currentUserId, currentUserId == callModel.AUserID ? callModel.BUserID : callModel.AUserID, request, null);

    }

    /**
     * Same peer selection as callAnswer, so either side of the call can send it.
     */
    public static void callReady(CallModel callModel) {
        int currentUserId = App.getUserModel().UserID;
        PBSignal request = PBSignal.createMassage("CallReady", callModel);
        MediaCore.send(currentUserId, currentUserId == callModel.AUserID ? callModel.BUserID : callModel.AUserID, request, null);

    }

    public static void callClosure(CallModel callModel) {
        int currentUserId = App.getUserModel().UserID;
        PBSignal request = PBSignal.createMassage("CallClosure", callModel);
        MediaCore.send(currentUserId, currentUserId == callModel.AUserID ? callModel.BUserID : callModel.AUserID, request, null);

    }

    public static void livePublishStart(LiveMode liveMode, boolean recordToHLW, boolean recordToSLW, SocketCallback socketCallback) {
        LivePublishModel model = new LivePublishModel();
        model.Mode = liveMode;
        // The publishing channel is the user id as text, e.g. UserID 12 gives "12".
        model.ChannelNumber = String.valueOf(App.getUserModel().UserID);
        model.Source = LiveSource.Phone;
        model.RecordToHLW = recordToHLW;
        model.RecordToSLW = recordToSLW;
        PBSignal request = PBSignal.createRequest("LivePublishStart", model);
        MediaCore.send(App.getUserModel().UserID, 0, request, socketCallback);
    }

    public static void livePublishStop(SocketCallback socketCallback) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("LivePublishStop", null), socketCallback);
    }

    /**
     * Fire-and-forget: the thumbnail string goes as the payload of a one-way message.
     */
    public static void livePublishThumbnail(String thumbnail) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createMassage("LivePublishThumbnail", thumbnail), null);
    }

    public static void getLiveList(SocketCallback socketCallback) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("LiveList", null), socketCallback);
    }

    public static void livePlayRequest(LivePlayModel model, SocketCallback socketCallback) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("LivePlayRequest", model), socketCallback);
    }

    public static void livePlayStart(LivePlayModel model, SocketCallback socketCallback) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("LivePlayStart", model), socketCallback);
    }

    public static void livePlayStop(LivePlayModel model) {
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("LivePlayStop", model), null);
    }

    /**
     * Unlike the other senders, the target is passed in, so codec parameters go straight to a
     * chosen peer.
     */
    public static void initCodecParam(InitCodecModel model, int to) {
        MediaCore.send(App.getUserModel().UserID, to, PBSignal.createMassage("InitCodecParams", model), null);
    }

    /**
     * Call-record queries go to target 0 with the filled CallRecordModel as payload.
     */
    public static void callRecord(CallRecordModel param, SocketCallback socketCallback) {
        int currentUserId = App.getUserModel().UserID;
        PBSignal request = PBSignal.createRequest("CallRecord", param);
        MediaCore.send(currentUserId, 0, request, socketCallback);
    }

    public static void handUp(SocketCallback socketCallback) {
        // Sends the "RaiseHandsSpeak" request with no payload; the server's answer reaches
        // socketCallback.
        MediaCore.send(App.getUserModel().UserID, 0, PBSignal.createRequest("RaiseHandsSpeak", null), socketCallback);

    }
}
