/*
 * Stands in for a second user's device in tests: it logs in over SOAP to get a user model with a
 * token, opens a TCP socket to the media server, starts a daemon reader thread, and then logs in
 * on the socket with that token. Outgoing signals go out as frames of a little-endian int length
 * followed by the packet bytes. The reader queues every incoming signal packet in one list shared
 * with the test thread. await polls that list until a predicate matches and removes the match, so
 * each received signal is handed out at most once. The call helpers build CallModel payloads and
 * address them by user ID.
 */
package com.solrelio.zong;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.LoginModel;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.soap.ResultBean;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;
import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.TerminalType;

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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.server.StubServers;

/**
 * Another user's phone: logs in at M (SOAP UserLogin1, for its token) and at the media server over TCP in the
 * app's Packet/PBSignal framing, then sends signals as the app does and keeps every signal it receives.
 */
public class Peer implements Closeable {

    /**
     * Comes from the SOAP login; its UserID is the sender of every packet this peer sends and the
     * ID other clients address it by.
     */
    public final UserModel mUser;
    private final Socket mSocket;
    private final LittleEndianDataOutputStream mOut;
    /**
     * The reader thread adds and the test thread iterates and removes; a copy-on-write list lets
     * await iterate while the reader appends without a ConcurrentModificationException.
     */
    private final List<PBSignal> mReceived = new CopyOnWriteArrayList<>();

    public Peer(StubServers servers, String account, String password) throws Exception {
        mUser = soapLogin(servers, account, password);
        mSocket = new Socket(servers.host(), servers.mediaPort());
        mOut = new LittleEndianDataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
        // The reader must run before the Login request below, because request blocks in await
        // until the reader has queued the answer.
        Thread reader = new Thread(this::read, "peer-reader");
        // A daemon thread does not keep the JVM alive if a test leaves this peer open.
        reader.setDaemon(true);
        reader.start();
        LoginModel login = new LoginModel();
        login.UserID = mUser.UserID;
        login.Account = mUser.Account;
        login.ToKen = mUser.ToKen;
        login.BindDeviceNumber = mUser.BindDeviceNumber;
        login.TerminalType = TerminalType.AndroidPhone;
        // The constructor fails at once unless the server's answer to the socket login reports
        // success.
        assertTrue(request("Login", login).Result);
    }

    /**
     * The Result text is JSON for a ResultBean whose Params.__jsonModel field is itself a JSON
     * string holding the UserModel, so it is decoded twice.
     */
    private static UserModel soapLogin(StubServers servers, String account, String password) throws Exception {
        String result = soap(servers, "UserLogin1", "<account>" + account + "</account><password>" + password
                + "</password><terminal>1</terminal><terminalSn>peer</terminalSn>");
        return new Gson().fromJson(new Gson().fromJson(result, ResultBean.class).Params.__jsonModel, UserModel.class);
    }

    /** Calls the SOAP method at M with these parameter elements and returns its Result text. */
    public static String soap(StubServers servers, String method, String params) throws Exception {
        // Each call opens its own connection to the Interface.asmx endpoint on M's port.
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + servers.host() + ":" + servers.mPort() + "/Interface.asmx").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            // params is inserted verbatim inside an element named after the method, so callers
            // must pass well-formed XML with any special characters already escaped.
            out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + method + " xmlns=\"http://tempuri.org/\">" + params + "</" + method + "></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // If the response has no element named method + "Result", item(0) is null and
            // getTextContent throws a NullPointerException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(method + "Result").item(0).getTextContent();
        }
    }

    /**
     * Runs until the socket closes or a read fails; that IOException ends the loop silently, which
     * is how close() stops this thread.
     */
    private void read() {
        try {
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(new BufferedInputStream(mSocket.getInputStream()));
            while (true) {
                // Each frame is a little-endian int length followed by that many bytes, mirroring
                // what send writes.
                byte[] bytes = in.readFully(in.readInt());
                // Only packets whose byte at index 1 equals Packet.SIGNAL are kept; the first 10
                // bytes are skipped and the rest is decoded as a PBSignal, and all other packets
                // are dropped.
                if (bytes[1] == Packet.SIGNAL) mReceived.add(PBSignal.create(Arrays.copyOfRange(bytes, 10, bytes.length)));
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    /** Sends a signal to the user `to`, or with 0 to the server. */
    public synchronized void send(int to, PBSignal signal) throws IOException {
        // Synchronized so that frames from the test thread and other callers are never interleaved
        // on the stream; the flush pushes the frame out of the buffer at once.
        byte[] bytes = Packet.create(mUser.UserID, to, signal).getBytes();
        mOut.writeInt(bytes.length);
        mOut.write(bytes);
        mOut.flush();
    }

    /** Sends a request to the server and returns its answer. */
    public PBSignal request(String name, Object model) throws IOException {
        PBSignal request = PBSignal.createRequest(name, model);
        send(0, request);
        // The answer is matched by the request's Key, not its name, so other responses queued
        // meanwhile are left for later awaits; the name only labels the wait.
        return await(name + " answer", s -> s.SignalType == PBSignal.RESPONSE && request.Key.equals(s.Key));
    }

    /** Takes the earliest received signal of this name and type that no earlier await took. */
    public PBSignal await(String name, byte type) {
        return await(name, s -> name.equals(s.SignalName) && s.SignalType == type);
    }

    /**
     * found carries the match out of the lambda; waitFor keeps polling until the lambda returns
     * true. The list is scanned in arrival order and the first match is removed, so a second await
     * for the same kind gets the next such signal.
     */
    private PBSignal await(String what, Predicate<PBSignal> which) {
        PBSignal[] found = new PBSignal[1];
        AppTestBase.waitFor(what, () -> {
            for (PBSignal s : mReceived) if (which.test(s)) return mReceived.remove(found[0] = s);
            return false;
        });
        return found[0];
    }

    /** Asks the user `to` for a video call, as the app's Request.callUser does; returns the request. */
    public PBSignal call(UserModel to, int timeout) throws IOException {
        return call(to, timeout, CallMode.PhoneToPhone);
    }

    /**
     * Both parties are marked AndroidPhone, and the timeout is set on the model and on the signal.
     * The request goes straight to the callee's UserID rather than to the server (0). It is
     * returned so that it can later be passed to message() for a CallCancel or CallClosure.
     */
    public PBSignal call(UserModel to, int timeout, CallMode mode) throws IOException {
        CallModel model = new CallModel();
        model.AUserID = mUser.UserID;
        model.AAccount = mUser.Account;
        model.AName = mUser.Name;
        model.ATerminalType = TerminalType.AndroidPhone;
        model.BUserID = to.UserID;
        model.BAccount = to.Account;
        model.BName = to.Name;
        model.BTerminalType = TerminalType.AndroidPhone;
        model.CallMode = mode;
        model.Timeout = timeout;
        PBSignal request = PBSignal.createRequest("CallRequest", model);
        request.Timeout = timeout;
        send(to.UserID, request);
        return request;
    }

    /** Answers a received CallRequest, as the app's Request.callAnswer does. */
    public void answer(PBSignal request, boolean accept, String message) throws IOException {
        // Decodes the caller's model from the request, records the decision in it, and replies to
        // AUserID, the caller.
        CallModel model = new Gson().fromJson(request.Params.get(PBSignal.JSON_MODEL), CallModel.class);
        model.IsAccept = accept;
        model.Msg = message;
        send(model.AUserID, PBSignal.createResponse(request, accept, message, model));
    }

    /** Sends a call message (CallClosure and the like) about the call in `request` to its other party. */
    public void message(String name, PBSignal request) throws IOException {
        CallModel model = new Gson().fromJson(request.Params.get(PBSignal.JSON_MODEL), CallModel.class);
        // The message goes to whichever party this peer is not. For example, if the app as 1001
        // called this peer as 1002, then AUserID is 1001 and differs from mUser.UserID, so it goes
        // to 1001.
        send(model.AUserID == mUser.UserID ? model.BUserID : model.AUserID, PBSignal.createMassage(name, model));
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the reader's blocking read throw, which ends its loop.
        mSocket.close();
    }
}
