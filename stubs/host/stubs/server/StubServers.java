// Stands in for the four servers the app talks to (P: HTTP JSON, M: SOAP, the TCP media server,
// WPush: WebSocket), all on 127.0.0.1, sharing one in-memory State seeded from stubs/data.json
// (read relative to the working directory, the project dir). The addresses they hand out point at
// each other. Run: java stubs.server.StubServers [pPort mPort mediaPort wpushPort]
// (defaults 8020 8030 8040 8050; 0 = any free port). In a test: StubServers.start(...) ... stop().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {

    public static final int P_PORT = 8020;
    public static final int M_PORT = 8030;
    public static final int MEDIA_PORT = 8040;
    public static final int WPUSH_PORT = 8050;

    private final State mState;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private MediaServer mMediaServer;
    private WPushServer mWPushServer;
    private MServer mMServer;
    private PServer mPServer;

    private StubServers() throws IOException {
        mState = new State();
    }

    /** Starts all four on 127.0.0.1 (a port of 0 takes a free one) and returns once they listen. */
    public static StubServers start(int pPort, int mPort, int mediaPort, int wpushPort) throws IOException {
        StubServers servers = new StubServers();
        try {
            servers.mMediaServer = new MediaServer(servers.mState, mediaPort);
            servers.mWPushServer = new WPushServer(servers.mState, wpushPort);
            servers.mWPushServer.begin();
            servers.mMServer = new MServer(servers.mState, mPort, servers.mExecutor);
            servers.mPServer = new PServer(servers.mState, pPort, servers.mExecutor);
        } catch (IOException | InterruptedException | RuntimeException e) {
            servers.stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return servers;
    }

    public void stop() {
        if (mPServer != null) mPServer.stop();
        if (mMServer != null) mMServer.stop();
        if (mMediaServer != null) mMediaServer.stop();
        if (mWPushServer != null) {
            try {
                mWPushServer.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mExecutor.shutdownNow();
    }

    /** Whether a media-server session is logged in under this UserID. */
    public boolean online(int userId) {
        return mMediaServer.mSessions.containsKey(userId);
    }

    /** The verification code P keeps for this phone, as the SMS to it would read; null if none asked. */
    public String smsCode(String phone) {
        synchronized (mState) {
            return mState.mData.has("verifyCodes") ? State.str(mState.mData.getAsJsonObject("verifyCodes"), phone) : null;
        }
    }

    /** Publishes a new Android release: P's version check then names it and serves its APK. */
    public void release(String version, byte[] apk) {
        synchronized (mState) {
            mState.mFiles.put("apk/" + version + ".apk", apk);
            mState.mData.getAsJsonObject("version").addProperty("andversion", version);
            mState.mData.getAsJsonObject("version").addProperty("andurl", "apk/" + version + ".apk");
        }
    }

    /** A copy of the state's list `name` (e.g. "users", "gpsReports"), to read what reached the stand-ins. */
    public JsonArray list(String name) {
        synchronized (mState) {
            return mState.list(name).deepCopy();
        }
    }

    /** The UserIDs watching the live channel this UserID publishes. */
    public Set<Integer> viewers(int userId) {
        return mMediaServer.viewers(userId);
    }

    /** Sets `field` of the entry of list `name` whose `key` reads `value` (null removes it): a test's starting state. */
    public void set(String name, String key, String value, String field, Object to) {
        synchronized (mState) {
            JsonObject entry = mState.find(name, key, value);
            if (to == null) entry.remove(field);
            else entry.add(field, new Gson().toJsonTree(to));
        }
    }

    /** The server-side recording status ("open"/"close") of the call userId is in; null if none. */
    public String callRecord(int userId) {
        return mMediaServer.callRecord(userId);
    }

    /** The fields of each request P received on this path (under /bjzst/), oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (mState) {
            for (Map.Entry<String, Map<String, String>> e : mPServer.mLog) {
                if (e.getKey().equals(path)) found.add(e.getValue());
            }
        }
        return found;
    }

    public String host() {
        return State.HOST;
    }

    public int pPort() {
        return mState.mPPort;
    }

    public int mPort() {
        return mState.mMPort;
    }

    public int mediaPort() {
        return mState.mMediaPort;
    }

    public int wpushPort() {
        return mState.mWPushPort;
    }

    public static void main(String[] args) throws Exception {
        int[] ports = {P_PORT, M_PORT, MEDIA_PORT, WPUSH_PORT};
        for (int i = 0; i < args.length && i < ports.length; i++) ports[i] = Integer.parseInt(args[i]);
        StubServers servers = start(ports[0], ports[1], ports[2], ports[3]);
        System.out.printf("P     http://%s:%d%s%n", State.HOST, servers.pPort(), PServer.BASE);
        System.out.printf("M     http://%s:%d%s%n", State.HOST, servers.mPort(), MServer.PATH);
        System.out.printf("media tcp://%s:%d%n", State.HOST, servers.mediaPort());
        System.out.printf("WPush ws://%s:%d/%n", State.HOST, servers.wpushPort());
        new CountDownLatch(1).await();
    }
}
