package com.solrelio.zong;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.server.StubServers;

/**
 * Another user's phone: logs in to M (SOAP UserLogin1) and to the media server over TCP in the app's
 * own framing, then sends signals as the app does and keeps what the server sends back.
 */
public class Peer implements Closeable {

    public final int mUserId;
    private final Socket mSocket;
    private final LittleEndianDataOutputStream mOut;
    private final List<PBSignal> mReceived = new ArrayList<>();

    public Peer(StubServers servers, String account, String password) throws Exception {
        JsonObject user = soapLogin(servers, account, password);
        mUserId = user.get("UserID").getAsInt();
        mSocket = new Socket(servers.host(), servers.mediaPort());
        mOut = new LittleEndianDataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
        Thread reader = new Thread(this::read, "peer-reader");
        reader.setDaemon(true);
        reader.start();
        assertTrue(request("Login", user).Result);
    }

    private static JsonObject soapLogin(StubServers servers, String account, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + servers.host() + ":" + servers.mPort() + "/Interface.asmx").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<UserLogin1 xmlns=\"http://tempuri.org/\"><account>" + account + "</account><password>" + password
                    + "</password><terminal>1</terminal><terminalSn>peer</terminalSn></UserLogin1></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            String result = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("UserLogin1Result").item(0).getTextContent();
            JsonObject bean = new JsonParser().parse(result).getAsJsonObject();
            return new JsonParser().parse(bean.getAsJsonObject("Params").get(PBSignal.JSON_MODEL).getAsString()).getAsJsonObject();
        }
    }

    /** Sends a request to the server and returns its answer. */
    public PBSignal request(String name, Object model) throws IOException {
        PBSignal request = PBSignal.createRequest(name, model);
        send(request);
        return await(s -> s.SignalType == PBSignal.RESPONSE && request.Key.equals(s.Key));
    }

    public void message(String name, Object model) throws IOException {
        send(PBSignal.createMassage(name, model));
    }

    /** The next message of this name from the server. */
    public PBSignal awaitMessage(String name) {
        return await(s -> s.SignalType == PBSignal.MESSAGE && name.equals(s.SignalName));
    }

    private synchronized void send(PBSignal signal) throws IOException {
        byte[] bytes = Packet.create(mUserId, 0, signal).getBytes();
        mOut.writeInt(bytes.length);
        mOut.write(bytes);
        mOut.flush();
    }

    private PBSignal await(Predicate<PBSignal> which) {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (mReceived) {
            while (true) {
                for (PBSignal s : mReceived) {
                    if (which.test(s)) {
                        mReceived.remove(s);
                        return s;
                    }
                }
                long left = end - System.currentTimeMillis();
                assertTrue("peer timed out", left > 0);
                try {
                    mReceived.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private void read() {
        try {
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(new BufferedInputStream(mSocket.getInputStream()));
            while (true) {
                byte[] bytes = in.readFully(in.readInt());
                if (bytes[1] != Packet.SIGNAL) continue;
                PBSignal signal = PBSignal.create(Arrays.copyOfRange(bytes, 10, bytes.length));
                synchronized (mReceived) {
                    mReceived.add(signal);
                    mReceived.notifyAll();
                }
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
