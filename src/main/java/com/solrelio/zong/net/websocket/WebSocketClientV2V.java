/*
 * Drives one WebSocket exchange with the push server that asks a remote terminal to send a video
 * stream, and reports the outcome through OnWebSocketCallback. Nothing here opens the socket, so
 * the inherited connect must be called first. The server's Link message supplies the LinkID, which
 * triggers ReqConnection. An accepting ConnectionRsq starts the heartbeat and sends ReqSendVideo,
 * and a good SendVideoRsq marks the client as playing. stop() cancels the heartbeat and sends
 * ReqCloseSendVideo; a good reply leads to ReqUnConnection, and that reply ends in onClose. Each
 * failure, and any socket close, goes to onError.
 */
package com.solrelio.zong.net.websocket;

import com.qiao.util.GsonUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.net.NetworkConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClientV2V extends WebSocketClient {
    public static final String TAG = "WebSocketClientV2V";

    public static final String LINK = "Link";// WPush 返回客户端Link ID
    public static final String REQ_CONNECTION = "ReqConnection";
    public static final String CONNECTION_RSQ = "ConnectionRsq";//WPush回复请求连接数据
    public static final String REQ_SEND_VIDEO = "ReqSendVideo";
    public static final String SEND_VIDEO_RSQ = "SendVideoRsq";
    public static final String REQ_CLOSE_SEND_VIDEO = "ReqCloseSendVideo";
    public static final String CLOSE_SEND_VIDEO_RSQ = "CLoseSendVideoRsq";
    public static final String REQ_UN_CONNECTION = "ReqUnConnection";
    public static final String UNCONNECTION_RSQ = "UnConnectionRsq";//WPush 回复断开连接数据

    /**
     * Connect timeout in milliseconds, passed to the base client; onError turns a
     * SocketTimeoutException into a fixed message.
     */
    public static final int TIME_OUT = 10 * 1000;

    private OnWebSocketCallback mOnWebSocketCallback;

    private String mVideoNo;

    /**
     * Set only to true, and only on a successful SendVideoRsq; isPlaying also requires the socket
     * to be open.
     */
    private boolean mIsPlaying;

    private long mDeviceId;

    private String mTerminal;

    /**
     * Stays null until the Link message arrives, so any request built earlier carries a null
     * LinkID.
     */
    private String mLinkId;

    private Disposable mHeartTimer;

    /**
     * The target URI is built from the host and port in NetworkConfig, with no extra handshake
     * headers.
     */
    public WebSocketClientV2V(String videoNo, String terminal, long deviceId, OnWebSocketCallback callback) {
        super(URI.create(String.format("ws://%s:%s/", NetworkConfig.getWIP(), NetworkConfig.getWPushPort())),
                new Draft_6455(), null, TIME_OUT);
        mVideoNo = videoNo;
        mTerminal = terminal;
        mDeviceId = deviceId;
        mOnWebSocketCallback = callback;
    }

    @Override
    public void onOpen(ServerHandshake handShakeData) {
        LogUtil.w(TAG, "onOpen");
    }

    @Override
    public void onMessage(String message) {
        LogUtil.w(TAG, "onMessage:" + message);
        handleMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.w(TAG, "onClose code:" + code + " reason:" + reason);
        // A closed client sends no more beats, whether or not stop() ran.
        if (mHeartTimer != null) mHeartTimer.dispose();
        // A normal close is also reported through onError, with the close reason as its message.
        mOnWebSocketCallback.onError(reason);
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.w(TAG, "onError:" + ex.getMessage());
        if (ex instanceof SocketTimeoutException) {
            mOnWebSocketCallback.onError("连接超时");
        } else {
            mOnWebSocketCallback.onError(ex.getMessage());
        }
    }

    @Override
    public void send(String text) throws NotYetConnectedException {
        // Only the closing and closed states are filtered out; text sent in those states is
        // dropped without an error or a log line.
        if (!isClosed() && !isClosing()) {
            super.send(text);
            LogUtil.w(TAG, text);
        }
    }

    private void handleMessage(String message) {
        // A null parse result is ignored, and an Order matching no branch below is ignored as
        // well.
        WebSocketResponse response = GsonUtil.fromJson(message, WebSocketResponse.class);
        if (response != null) {
            if (LINK.equals(response.Order)) {
                if (response.ErrorCode == 0) {
                    mLinkId = response.LinkID;
                    doConnection();
                } else {
                    mOnWebSocketCallback.onError("获取LinkID失败");
                }
            } else if (CONNECTION_RSQ.equals(response.Order)) {
                // In this reply, 1 means accepted and 0 means refused, which is the reverse of the
                // other replies, where 0 is success.
                if (response.ErrorCode == 0) {
                    mOnWebSocketCallback.onError("终端拒绝");
                } else if (response.ErrorCode == 1) {
                    ToastUtil.showToast("接受控制");
                    // The heartbeat starts before the send-video request, and doHeart does nothing
                    // while a timer already exists.
                    doHeart();
                    doSendVideo();
                } else if (response.ErrorCode == 2) {
                    mOnWebSocketCallback.onError("连接超时");
                } else {
                    mOnWebSocketCallback.onError(response.Message);
                }
            } else if (SEND_VIDEO_RSQ.equals(response.Order)) {
                // Codes 0, 1 and 2 all count as success here; any other code reports the server's
                // Message.
                if (response.ErrorCode == 0 || response.ErrorCode == 1 || response.ErrorCode == 2) {
                    mIsPlaying = true;
                    mOnWebSocketCallback.onSendVideo("播放成功");
                } else {
                    mOnWebSocketCallback.onError(response.Message);
                }
            } else if (CLOSE_SEND_VIDEO_RSQ.equals(response.Order)) {
                if (response.ErrorCode == 0) {
                    // A confirmed stop of the video send moves straight on to the disconnect
                    // request.
                    doUnConnection();
                    ToastUtil.showToast("监控视频播放停止");
                } else {
                    mOnWebSocketCallback.onError(response.Message);
                }
            } else if (UNCONNECTION_RSQ.equals(response.Order)) {
                if (response.ErrorCode == 0) {
                    mOnWebSocketCallback.onClose("推流结束");
                } else {
                    mOnWebSocketCallback.onError(response.Message);
                }
            }
        }
    }

    private void doConnection() {
        // Uses the nine-argument constructor, so islock is sent as 1; the send-video, heartbeat
        // and close-video requests leave it null.
        String content = GsonUtil.toJson(new WebSocketRequest(mLinkId, mDeviceId, 2,
                mTerminal, mVideoNo, REQ_CONNECTION, (short) 0, 1, 2));
        send(content);
    }

    private void doSendVideo() {
        String content = GsonUtil.toJson(new WebSocketRequest(mLinkId, mDeviceId, 2,
                mTerminal, mVideoNo, REQ_SEND_VIDEO, (short) 2, 2));
        send(content);
    }

    /**
     * 1秒后开始，每5秒发送一次心跳
     */
    private void doHeart() {
        if (mHeartTimer == null) {
            // The message is built once, so every beat repeats the LinkID held when the timer
            // started; it has message type 0 and an empty video number and order.
            String content = GsonUtil.toJson(new WebSocketRequest(mLinkId, mDeviceId, 0,
                    mTerminal, "", "", (short) 0, 2));
            // Each tick is moved to the main thread before send runs.
            mHeartTimer = Observable.interval(1, 5, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> send(content));
        }
    }

    private void doUnConnection() {
        String content = GsonUtil.toJson(new WebSocketRequest(mLinkId, mDeviceId, 2,
                mTerminal, "", REQ_UN_CONNECTION, (short) 0, 1, 2));
        send(content);
    }

    /**
     * Clearing the field lets a later accepted connection start a new heartbeat. The socket stays
     * open, and the server's reply continues the close chain in handleMessage.
     */
    public void stop() {
        if (mHeartTimer != null && !mHeartTimer.isDisposed()) {
            mHeartTimer.dispose();
            mHeartTimer = null;
        }
        String content = GsonUtil.toJson(new WebSocketRequest(mLinkId, mDeviceId, 2,
                mTerminal, mVideoNo, REQ_CLOSE_SEND_VIDEO, (short) 2, 2));
        send(content);
    }


    /**
     * Turns false once the socket leaves the open state, even though mIsPlaying stays true.
     */
    public boolean isPlaying() {
        return mIsPlaying && isOpen();
    }

    /**
     * onSendVideo fires on a successful send, onClose once the server confirms the disconnect, and
     * onError for every failure and every socket close.
     */
    public interface OnWebSocketCallback {
        void onSendVideo(String message);

        void onError(String message);

        void onClose(String message);
    }
}
