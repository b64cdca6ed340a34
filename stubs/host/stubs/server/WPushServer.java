// Stands in for WPush, the WebSocket server the app's net/websocket/WebSocketClientV2V talks to when
// pushing a camera to a terminal: sends a LinkID on open and answers ReqConnection (a terminal known to
// State is accepted), ReqSendVideo, ReqCloseSendVideo and ReqUnConnection; the heartbeat needs no answer.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class WPushServer extends WebSocketServer {

    /** Per connection: its LinkID and the terminal it pushes to. */
    static class Link {
        final String mLinkId = UUID.randomUUID().toString();
        String mBoxNumber;
    }

    private final State mState;
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private volatile Exception mStartError;

    WPushServer(State state, int port) {
        super(new InetSocketAddress(State.HOST, port));
        mState = state;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts and waits until it listens. */
    void begin() throws IOException, InterruptedException {
        start();
        if (!mStarted.await(10, TimeUnit.SECONDS) || mStartError != null) {
            throw new IOException("WPush did not start", mStartError);
        }
        mState.mWPushPort = getPort();
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Link link = new Link();
        conn.setAttachment(link);
        JsonObject reply = reply("Link", 0, null);
        reply.addProperty("LinkID", link.mLinkId);
        conn.send(reply.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = new JsonParser().parse(message).getAsJsonObject();
        Link link = conn.getAttachment();
        String order = State.str(request, "Order");
        JsonObject reply;
        if ("ReqConnection".equals(order)) {
            String box = State.str(request, "BoxNumber");
            boolean known;
            synchronized (mState) {
                known = mState.find("terminals", "terminalNo", box) != null;
            }
            if (known) {
                link.mBoxNumber = box;
                reply = reply("ConnectionRsq", 1, "终端接受控制");
            } else {
                reply = reply("ConnectionRsq", 0, "终端不存在: " + box);
            }
        } else if ("ReqSendVideo".equals(order)) {
            if (link.mBoxNumber == null) {
                reply = reply("SendVideoRsq", 3, "未连接终端");
            } else {
                reply = reply("SendVideoRsq", 0, "播放成功");
            }
        } else if ("ReqCloseSendVideo".equals(order)) {
            reply = reply("CLoseSendVideoRsq", 0, "停止播放");
        } else if ("ReqUnConnection".equals(order)) {
            link.mBoxNumber = null;
            reply = reply("UnConnectionRsq", 0, "断开连接");
        } else {
            return; // heartbeat
        }
        conn.send(reply.toString());
    }

    private static JsonObject reply(String order, int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Order", order);
        o.addProperty("ErrorCode", errorCode);
        o.addProperty("Message", message);
        return o;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            mStartError = ex;
            mStarted.countDown();
        }
    }
}
