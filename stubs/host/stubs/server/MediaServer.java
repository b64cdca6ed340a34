// Stands in for the media server, the TCP signalling and media relay behind the app's MediaCore
// (libV2VServer) and net/socket: frames of int32 little-endian length + Packet
// [u8 version][u8 type][int32 From][int32 To][body], a signal body being a PBSignal's JSON. Keeps a
// session per logged-in UserID, answers requests to the server (To 0) with a SignalType 2 signal of
// the same Key, relays signals addressed to a user, and media to a user or to a channel's viewers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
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
        /** The device number bound to the user, as sent at Login. */
        volatile String mBindDeviceNumber;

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
    /** CallKey to the CallModel of a call requested and not yet refused, cancelled or closed. */
    private final Map<String, JsonObject> mCalls = new ConcurrentHashMap<>();

    MediaServer(State state, int port) throws IOException {
        mState = state;
        mHandlers.put("Login", this::login);
        // live channels
        mHandlers.put("LivePublishStart", this::livePublishStart);
        mHandlers.put("LivePublishStop", this::livePublishStop);
        mHandlers.put("LivePublishThumbnail", this::livePublishThumbnail);
        mHandlers.put("LiveList", this::liveList);
        mHandlers.put("LivePlayRequest", this::livePlayRequest);
        mHandlers.put("LivePlayStart", this::livePlayStart);
        mHandlers.put("LivePlayStop", this::livePlayStop);
        // contacts and calls
        mHandlers.put("OnLineList", this::onLineList);
        mHandlers.put("CallRequest", this::callRequest);
        mHandlers.put("CallRecord", this::callRecord);
        mHandlers.put("RaiseHandsSpeak", this::raiseHandsSpeak);
        mState.mOnline = mSessions.keySet();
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
            if (peer != null) peer.write(track(packet.From, packet.To, signal, bytes));
            else if (request) client.send(PBSignal.createResponse(signal, false, "对方不在线", null));
        } else {
            Handler handler = mHandlers.get(signal.SignalName);
            PBSignal response = null;
            if (handler == null) {
                if (request) response = PBSignal.createResponse(signal, false, "不支持的信令: " + signal.SignalName, null);
            } else synchronized (mState) {
                response = handler.handle(client, signal);
            }
            // Messages to the server ("heart" and the like) get no answer; a handler that answered itself returns null.
            if (request && response != null) client.send(response);
        }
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
        client.mBindDeviceNumber = State.str(model, "BindDeviceNumber");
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

    //region live
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static JsonObject model(PBSignal signal) {
        String json = signal.Params == null ? null : signal.Params.get(PBSignal.JSON_MODEL);
        JsonElement model = json == null ? null : new JsonParser().parse(json);
        return model != null && model.isJsonObject() ? model.getAsJsonObject() : new JsonObject();
    }

    /** The channel a LivePlayModel names: by UserID when set, else by its number or the SLW number bound to it. */
    private JsonObject findLive(JsonObject play) {
        int userId = play.has("UserID") ? play.get("UserID").getAsInt() : 0;
        if (userId != 0) return mState.find("lives", "UserID", String.valueOf(userId));
        String number = State.str(play, "ChannelNumber");
        JsonObject live = mState.find("lives", "ChannelNumber", number);
        return live != null ? live : mState.find("lives", "SLWChannelNumber", number);
    }

    /** LivePublishModel: the sender's channel goes live; the SLW channel number bound to it follows as a message. */
    private PBSignal livePublishStart(Client client, PBSignal request) {
        JsonObject model = model(request);
        JsonObject account = mState.find("accounts", "UserID", String.valueOf(client.mUserId));
        mState.list("lives").remove(mState.find("lives", "UserID", String.valueOf(client.mUserId)));
        JsonObject live = new JsonObject();
        live.addProperty("UserID", client.mUserId);
        live.addProperty("UserName", State.str(account, "Name"));
        live.addProperty("Account", State.str(account, "Account"));
        live.add("Mode", model.get("Mode"));
        live.add("LiveSource", model.get("Source"));
        live.add("ChannelNumber", model.get("ChannelNumber"));
        live.addProperty("Title", State.str(account, "Name") + "的直播");
        live.addProperty("StartTime", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        live.add("RecordToHLW", model.get("RecordToHLW"));
        live.add("RecordToSLW", model.get("RecordToSLW"));
        live.addProperty("SLWChannelNumber", String.valueOf(mState.nextId("lives", "SLWChannelNumber",
                mState.mData.get("slwChannelFirst").getAsInt())));
        mState.list("lives").add(live);
        client.send(PBSignal.createResponse(request, true, "直播已开始", null));
        PBSignal bind = PBSignal.createMassage("LivePublishBindSLWChannelNumber", null);
        bind.Message = State.str(live, "SLWChannelNumber");
        client.send(bind);
        return null;
    }

    /** The sender's channel ends; each viewer gets a LivePublishStop message. */
    private PBSignal livePublishStop(Client client, PBSignal request) {
        JsonObject live = mState.find("lives", "UserID", String.valueOf(client.mUserId));
        if (live == null) return PBSignal.createResponse(request, false, "当前没有直播", null);
        mState.list("lives").remove(live);
        Set<Integer> viewers = mViewers.remove(String.valueOf(client.mUserId));
        for (Integer viewer : viewers == null ? Collections.<Integer>emptySet() : viewers) {
            Client peer = mSessions.get(viewer);
            if (peer == null) continue;
            PBSignal stop = PBSignal.createMassage("LivePublishStop", null);
            stop.Message = State.str(live, "Title") + "已结束";
            peer.send(stop);
        }
        return PBSignal.createResponse(request, true, "直播已结束", null);
    }

    /** A message: the picture shown for the sender's channel (Base64 JPEG). */
    private PBSignal livePublishThumbnail(Client client, PBSignal request) {
        JsonObject live = mState.find("lives", "UserID", String.valueOf(client.mUserId));
        String json = request.Params == null ? null : request.Params.get(PBSignal.JSON_MODEL);
        if (live != null && json != null) live.add("Thumbnail", new JsonParser().parse(json));
        return null;
    }

    /** Every live channel as LiveListModel, TimeSpan counted from StartTime. */
    private PBSignal liveList(Client client, PBSignal request) {
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : mState.list("lives")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            try {
                long s = (now - new SimpleDateFormat(TIME_FORMAT).parse(State.str(item, "StartTime")).getTime()) / 1000;
                item.addProperty("TimeSpan", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            } catch (ParseException ignored) {
            }
            item.remove("RecordToHLW");
            item.remove("RecordToSLW");
            item.remove("SLWChannelNumber");
            list.add(item);
        }
        return PBSignal.createResponse(request, true, "", list);
    }

    private PBSignal livePlayRequest(Client client, PBSignal request) {
        if (isMonitor(request)) return monitorPlayRequest(client, request);
        boolean live = findLive(model(request)) != null;
        return PBSignal.createResponse(request, live, live ? "" : "该频道未在直播", null);
    }

    /** The sender starts receiving the channel's media. */
    private PBSignal livePlayStart(Client client, PBSignal request) {
        if (isMonitor(request)) return monitorPlayStart(client, request);
        JsonObject live = findLive(model(request));
        if (live == null) return PBSignal.createResponse(request, false, "该频道未在直播", null);
        mViewers.computeIfAbsent(State.str(live, "UserID"), k -> ConcurrentHashMap.newKeySet()).add(client.mUserId);
        return PBSignal.createResponse(request, true, "", null);
    }

    private PBSignal livePlayStop(Client client, PBSignal request) {
        if (isMonitor(request)) return monitorPlayStop(client, request);
        JsonObject live = findLive(model(request));
        Set<Integer> viewers = live == null ? null : mViewers.get(State.str(live, "UserID"));
        if (viewers != null) viewers.remove(client.mUserId);
        return PBSignal.createResponse(request, true, "", null);
    }

    /** The UserIDs watching the channel published by userId. */
    Set<Integer> viewers(int userId) {
        Set<Integer> viewers = mViewers.get(String.valueOf(userId));
        return viewers == null ? Collections.emptySet() : new java.util.HashSet<>(viewers);
    }
    //endregion

    //region monitoring
    /** The channel of a LivePlayModel request. */
    private static String channel(PBSignal request) {
        return State.str(model(request), "ChannelNumber");
    }

    /** Tang monitors are watched on channel "groupId#monitorId". */
    private static boolean isMonitor(PBSignal request) {
        String channel = channel(request);
        return channel != null && channel.contains("#");
    }

    /** Why the Tang monitor on channel "groupId#monitorId" can't be watched, or null if it can. */
    private String refusal(String channel) {
        String[] ids = channel == null ? new String[0] : channel.split("#");
        JsonObject monitor = ids.length == 2 ? mState.find("tangMonitors", "monitorId", ids[1]) : null;
        if (monitor == null || !ids[0].equals(State.str(monitor, "groupId"))) return "监控不存在: " + channel;
        return monitor.get("monitorStauts").getAsInt() == 0 ? "监控已离线" : null;
    }

    private PBSignal monitorPlayRequest(Client client, PBSignal request) {
        String refusal = refusal(channel(request));
        return PBSignal.createResponse(request, refusal == null, refusal == null ? "请求成功" : refusal, null);
    }

    /** The viewer joins the channel's viewers; the stand-in has no camera behind a monitor, so no media follows. */
    private PBSignal monitorPlayStart(Client client, PBSignal request) {
        String channel = channel(request);
        String refusal = refusal(channel);
        if (refusal == null) mViewers.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet()).add(client.mUserId);
        return PBSignal.createResponse(request, refusal == null, refusal == null ? "开始播放" : refusal, null);
    }

    private PBSignal monitorPlayStop(Client client, PBSignal request) {
        Set<Integer> viewers = mViewers.get(String.valueOf(channel(request)));
        if (viewers != null) viewers.remove(client.mUserId);
        return PBSignal.createResponse(request, true, "停止播放", null);
    }
    //endregion

    //region calls
    /**
     * Follows the calls a relayed signal belongs to: a CallRequest gets its CallKey (the bytes are
     * rebuilt), a refusal, CallCancel or CallClosure ends the call between its A and B.
     */
    private byte[] track(int from, int to, PBSignal signal, byte[] bytes) {
        String name = signal.SignalName;
        if (!"CallRequest".equals(name) && !"CallCancel".equals(name) && !"CallClosure".equals(name)) return bytes;
        JsonObject model = model(signal);
        if (signal.SignalType == PBSignal.REQUEST) {
            String key = UUID.randomUUID().toString();
            model.addProperty("CallKey", key);
            mCalls.put(key, model);
            signal.Params.put(PBSignal.JSON_MODEL, model.toString());
            return Packet.create(from, to, signal).getBytes();
        }
        if (signal.SignalType == PBSignal.MESSAGE || !signal.Result) {
            mCalls.values().removeIf(call -> call.get("AUserID").equals(model.get("AUserID")) && call.get("BUserID").equals(model.get("BUserID")));
        }
        return bytes;
    }

    /** The users logged in here, as UserModels (UserID, Account, Name, BindDeviceNumber). */
    private PBSignal onLineList(Client client, PBSignal request) {
        JsonArray users = new JsonArray();
        for (Map.Entry<Integer, Client> session : mSessions.entrySet()) {
            JsonObject account = mState.find("accounts", "UserID", String.valueOf(session.getKey()));
            JsonObject user = new JsonObject();
            user.addProperty("UserID", session.getKey());
            user.addProperty("Account", account == null ? null : State.str(account, "Account"));
            user.addProperty("Name", account == null ? null : State.str(account, "Name"));
            user.addProperty("BindDeviceNumber", session.getValue().mBindDeviceNumber);
            users.add(user);
        }
        return PBSignal.createResponse(request, true, "", users);
    }

    /** A call sent to the server (a terminal or channel, To 0) goes to the user logged in with that ChannelNumber as account. */
    private PBSignal callRequest(Client client, PBSignal request) {
        JsonObject model = model(request);
        JsonObject account = mState.find("accounts", "Account", State.str(model, "ChannelNumber"));
        Client peer = account == null ? null : mSessions.get(account.get("UserID").getAsInt());
        if (peer == null) return PBSignal.createResponse(request, false, "对方不在线", null);
        model.add("BUserID", account.get("UserID"));
        model.add("BAccount", account.get("Account"));
        model.add("BName", account.get("Name"));
        request.Params.put(PBSignal.JSON_MODEL, model.toString());
        peer.write(track(client.mUserId, peer.mUserId, request, null));
        return null;
    }

    /** Server-side recording of a call (Status "open"/"close") by one of its two parties. */
    private PBSignal callRecord(Client client, PBSignal request) {
        JsonObject model = model(request);
        JsonObject call = mCalls.get(String.valueOf(State.str(model, "CallKey")));
        if (call == null || (client.mUserId != call.get("AUserID").getAsInt() && client.mUserId != call.get("BUserID").getAsInt())) {
            return PBSignal.createResponse(request, false, "通话不存在", null);
        }
        call.add("Record", model.get("Status"));
        return PBSignal.createResponse(request, true, "", null);
    }

    /** A hand raised in a call: the call's other side gets the signal. */
    private PBSignal raiseHandsSpeak(Client client, PBSignal request) {
        JsonObject call = call(client.mUserId);
        if (call == null) return PBSignal.createResponse(request, false, "当前不在通话中", null);
        int other = call.get("AUserID").getAsInt() == client.mUserId ? call.get("BUserID").getAsInt() : call.get("AUserID").getAsInt();
        Client peer = mSessions.get(other);
        if (peer != null) peer.write(Packet.create(client.mUserId, other, request).getBytes());
        return PBSignal.createResponse(request, true, "举手发言成功", null);
    }

    /** userId's current call, null if none. */
    private JsonObject call(int userId) {
        for (JsonObject call : mCalls.values()) {
            if (call.get("AUserID").getAsInt() == userId || call.get("BUserID").getAsInt() == userId) return call;
        }
        return null;
    }

    /** The Record status of userId's current call, null if none or never set. */
    String callRecord(int userId) {
        JsonObject call = call(userId);
        return call == null ? null : State.str(call, "Record");
    }
    //endregion
}
