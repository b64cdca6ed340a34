// Stands in for the four servers the app talks to (P: HTTP JSON, M: SOAP, the TCP media server,
// WPush: WebSocket), all on 127.0.0.1, sharing one in-memory State seeded from stubs/data.json
// (read relative to the working directory, the project dir). The addresses they hand out point at
// each other. Run: java stubs.server.StubServers [pPort mPort mediaPort wpushPort]
// (defaults 8020 8030 8040 8050; 0 = any free port). In a test: StubServers.start(...) ... stop().
package stubs.server;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** A copy of one list of the servers' state, e.g. "alarms" or "rights". */
    public JsonArray list(String name) {
        synchronized (mState) {
            return mState.list(name).deepCopy();
        }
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
