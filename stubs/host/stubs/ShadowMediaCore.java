// Stands in for libV2VServer, the native side of SLW.Android.MediaServerSocket.MediaCore (a Robolectric
// shadow): a TCP connection to the media server in the framing of the app's net/socket classes
// (int32 little-endian length + Packet, a signal body being the PBSignal's JSON). The connection state
// goes to MediaCore.mediaSocketState and each incoming signal's JSON to MediaCore.dispatchReceive, the
// callbacks the native library calls. There is no media engine here: media packets are dropped and the
// media natives accept their calls.
package stubs;

import com.solrelio.zong.codec.BitConverter;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import SLW.Android.MediaServerSocket.CallbackPool;
import SLW.Android.MediaServerSocket.MediaCore;

/**
 * connectSocket connects outside the class lock, then under it closes any earlier socket, installs
 * the new socket and the output stream that send and heart write through, and starts one daemon
 * reader for that socket. A reader clears these fields and reports false only while its socket is
 * still the current one, so after disConnectSocket, reset or a newer connectSocket it ends without
 * a stray report. The reader drops packets of 10 bytes or fewer and any whose byte 1 is not
 * Packet.SIGNAL, and passes the rest, from byte 10 on, as text.
 */
@Implements(MediaCore.class)
public class ShadowMediaCore {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    private static Socket sSocket;
    private static LittleEndianDataOutputStream sOut;

    /** Skips System.loadLibrary; sets the one static field the real initializer sets. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(MediaCore.class, "mCallbackPool", new CallbackPool());
    }

    @Implementation
    protected static void connectSocket(String ip, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            synchronized (ShadowMediaCore.class) {
                close(sSocket);
                sSocket = socket;
                sOut = new LittleEndianDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            }
        } catch (IOException e) {
            close(socket);
            socketState(false);
            return;
        }
        Thread reader = new Thread(() -> read(socket), "V2VServer-reader");
        reader.setDaemon(true);
        reader.start();
        socketState(true);
    }

    @Implementation
    protected static void disConnectSocket() {
        Socket socket;
        synchronized (ShadowMediaCore.class) {
            socket = sSocket;
            sSocket = null;
            sOut = null;
        }
        if (socket != null) {
            close(socket);
            socketState(false);
        }
    }

    /** Called as (fromUserId, toUserId, json). */
    @Implementation
    protected static void send(int from, int to, String msg) {
        write(Packet.create(from, to, PBSignal.create(BitConverter.getBytes(msg))));
    }

    /** Called as (userId, json); goes to the server (To 0). */
    @Implementation
    protected static void heart(int from, String data) {
        write(Packet.create(from, 0, PBSignal.create(BitConverter.getBytes(data))));
    }

    @Implementation
    protected static void screenSend(byte[] data, int data_size, double time_ms) {
    }

    @Implementation
    protected static void setRecordScreen(boolean isRecord) {
    }

    @Implementation
    protected static void setCallInfo(int callType, int sessionId, int userChannel) {
    }

    @Implementation
    protected void nativeSetReceiveDataPointer(long ptr) {
    }

    @Implementation
    protected long nativeGetSendvideoPointer() {
        return 0;
    }

    @Implementation
    protected long nativeGetSendaudioPointer() {
        return 0;
    }

    /** Between tests: the connection closes without a report and MediaCore no longer counts as connected or relogged. */
    @Resetter
    public static void reset() {
        synchronized (ShadowMediaCore.class) {
            close(sSocket);
            sSocket = null;
            sOut = null;
        }
        MediaCore.setmIsConnected(false);
        ReflectionHelpers.setStaticField(MediaCore.class, "mRelogin", false);
    }

    /** With no connection the signal is dropped; a failed write closes the socket, which the reader reports. */
    private static synchronized void write(Packet packet) {
        if (sOut == null) return;
        byte[] bytes = packet.getBytes();
        try {
            sOut.writeInt(bytes.length);
            sOut.write(bytes);
            sOut.flush();
        } catch (IOException e) {
            close(sSocket);
        }
    }

    private static void read(Socket socket) {
        try {
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                int length = in.readInt();
                if (length < 0) break;
                byte[] bytes = in.readFully(length);
                if (length > 10 && bytes[1] == Packet.SIGNAL) {
                    ReflectionHelpers.callStaticMethod(MediaCore.class, "dispatchReceive",
                            ClassParameter.from(String.class, BitConverter.toString(Arrays.copyOfRange(bytes, 10, length))));
                }
            }
        } catch (IOException ignored) {
            // closed by the server or by disConnectSocket
        }
        boolean current;
        synchronized (ShadowMediaCore.class) {
            current = sSocket == socket;
            if (current) {
                sSocket = null;
                sOut = null;
            }
        }
        close(socket);
        if (current) socketState(false);
    }

    private static void socketState(boolean state) {
        ReflectionHelpers.callStaticMethod(MediaCore.class, "mediaSocketState", ClassParameter.from(boolean.class, state));
    }

    private static void close(Socket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
