// Stands in for the media server, the TCP signalling and media relay behind the app's MediaCore
// (libV2VServer) and net/socket: frames of int32 little-endian length + Packet
// [u8 version][u8 type][int32 From][int32 To][body], a signal body being a PBSignal's JSON. Keeps a
// session per logged-in UserID, answers requests to the server (To 0) with a SignalType 2 signal of
// the same Key, relays signals addressed to a user, and media to a user or to a channel's viewers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MediaServer {

    interface Handler {
        /** The answer to a request sent to the server by a client. */
        PBSignal handle(Client client, PBSignal request);
    }

    /** One connection, running its own reader thread. */
    class Client implements Runnable {
        final Socket mSocket;
        final LittleEndianDataOutputStream mOut;
        /** 0 until Login. */
        volatile int mUserId;

        Client(Socket socket) throws IOException {
            mSocket = socket;
            mOut = new LittleEndianDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try {
                LittleEndianDataInputStream in = new LittleEndianDataInputStream(new BufferedInputStream(mSocket.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    if (length < 0) break;
                    receive(this, in.readFully(length));
                }
            } catch (IOException ignored) {
                // closed by the peer or by stop()
            }
            close();
            if (mUserId != 0 && mSessions.remove(mUserId, this)) {
                for (Set<Integer> viewers : mViewers.values()) viewers.remove(mUserId);
            }
        }

        synchronized void write(byte[] packet) {
            try {
                mOut.writeInt(packet.length);
                mOut.write(packet);
                mOut.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(PBSignal signal) {
            write(Packet.create(0, mUserId, signal).getBytes());
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final State mState;
    private final ServerSocket mServerSocket;
    private final Map<String, Handler> mHandlers = new HashMap<>();
    final Map<Integer, Client> mSessions = new ConcurrentHashMap<>();
    private final Set<Client> mClients = ConcurrentHashMap.newKeySet();
    /** Channel number (the publisher's UserID as text) to the UserIDs watching it. */
    private final Map<String, Set<Integer>> mViewers = new ConcurrentHashMap<>();

    MediaServer(State state, int port) throws IOException {
        mState = state;
        mHandlers.put("Login", this::login);
        // the online list (one-key alarm)
        mHandlers.put("OnLineList", this::onLineList);
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName(State.HOST));
        mState.mMediaPort = mServerSocket.getLocalPort();
        Thread acceptor = new Thread(this::accept, "media-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : mClients) client.close();
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                Client client = new Client(mServerSocket.accept());
                mClients.add(client);
                Thread reader = new Thread(() -> {
                    client.run();
                    mClients.remove(client);
                }, "media-server-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException ignored) {
                // stop() closed the server socket
            }
        }
    }

    private void receive(Client client, byte[] bytes) {
        if (bytes.length < 10) return;
        if (bytes[1] != Packet.SIGNAL) {
            relayMedia(client, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(6), bytes);
            return;
        }
        Packet packet = Packet.create(bytes);
        PBSignal signal = (PBSignal) packet.Body;
        if (signal == null) return;
        boolean request = signal.SignalType == PBSignal.REQUEST;
        if (client.mUserId == 0 && !"Login".equals(signal.SignalName)) {
            if (request) client.send(PBSignal.createResponse(signal, false, "未登录", null));
        } else if (packet.To != 0) {
            Client peer = mSessions.get(packet.To);
            if (peer != null) peer.write(bytes);
            else if (request) client.send(PBSignal.createResponse(signal, false, "对方不在线", null));
        } else if (request) {
            Handler handler = mHandlers.get(signal.SignalName);
            PBSignal response;
            if (handler == null) {
                response = PBSignal.createResponse(signal, false, "不支持的信令: " + signal.SignalName, null);
            } else synchronized (mState) {
                response = handler.handle(client, signal);
            }
            client.send(response);
        }
        // Messages to the server ("heart" and the like) need no answer.
    }

    /** Media goes to To, or with To 0 to everyone watching the sender's channel. */
    private void relayMedia(Client client, int to, byte[] bytes) {
        if (client.mUserId == 0) return;
        if (to != 0) {
            Client peer = mSessions.get(to);
            if (peer != null) peer.write(bytes);
            return;
        }
        Set<Integer> viewers = mViewers.get(String.valueOf(client.mUserId));
        if (viewers == null) return;
        for (Integer viewer : viewers) {
            Client peer = mSessions.get(viewer);
            if (peer != null) peer.write(bytes);
        }
    }

    //region requests
    /** LoginModel: UserID and the ToKen M issued at its last UserLogin1. A later login replaces an earlier session. */
    private PBSignal login(Client client, PBSignal request) {
        String json = request.Params == null ? null : request.Params.get(PBSignal.JSON_MODEL);
        JsonObject model = json == null ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
        String userId = State.str(model, "UserID");
        String token = State.str(model, "ToKen");
        JsonObject account = mState.find("accounts", "UserID", userId);
        if (account == null || token == null || !token.equals(State.str(account, "ToKen"))) {
            return PBSignal.createResponse(request, false, "登录失败: 账号未登录或令牌已失效", null);
        }
        int id = Integer.parseInt(userId);
        if (client.mUserId != 0 && client.mUserId != id) mSessions.remove(client.mUserId, client);
        client.mUserId = id;
        Client old = mSessions.put(id, client);
        if (old != null && old != client) {
            PBSignal notice = PBSignal.createMassage("Relogin", null);
            notice.Message = "您的账号在其他地方登录";
            old.send(notice);
            old.close();
        }
        return PBSignal.createResponse(request, true, "登录成功", null);
    }
    //endregion

    //region online list
    /** The accounts with a session, as UserModel. */
    private PBSignal onLineList(Client client, PBSignal request) {
        JsonArray users = new JsonArray();
        for (Integer id : mSessions.keySet()) {
            JsonObject account = mState.find("accounts", "UserID", String.valueOf(id));
            if (account == null) continue;
            JsonObject user = new JsonObject();
            for (String key : new String[]{"UserID", "Account", "Name", "Phone", "GroupID", "BindDeviceNumber"}) user.add(key, account.get(key));
            users.add(user);
        }
        return PBSignal.createResponse(request, true, "", users);
    }
    //endregion
}
