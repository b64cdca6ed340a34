/*
 * Frames packets as the media connection does and reads them back, then runs SocketRequest and
 * SocketClient against a loopback ServerSocket. The first test sends a signal request, its
 * response and a video key frame through one byte stream and compares header bytes and bodies
 * field by field. The second test checks the asynchronous result of SocketRequest.connect, first
 * on the port "x" and then on a server that accepts and closes at once. The third holds
 * SocketClient's send thread and checks which queued media frames it still sends once it falls
 * behind.
 */
package com.solrelio.zong.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static com.solrelio.zong.AppTestBase.waitFor;

import com.solrelio.zong.codec.FrameCommandType;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.socket.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The media server's framing: int32 little-endian length, then a Packet (10-byte header and a signal or media body);
 * and the Java client of that server (SocketRequest, SocketClient) against a loopback server socket.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void signalAndKeyFrameReadBackFromTheStreamAsSent() throws Exception {
        PBSignal request = PBSignal.createRequest("login", Collections.singletonMap("Account", "13800000001"));
        PBSignal response = PBSignal.createResponse(request, false, "密码错误", null);
        // Three start-code-prefixed units. getSPSPPS splits out the first two, and their lengths
        // go into config so that the key frame carries them; both read back as 4.
        byte[] nal = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, 0x11};
        VideoConfig config = VideoConfig.getCameraConfigDefault();
        byte[][] spsPps = MediaFrame.getSPSPPS(nal);
        config.spsLen = (byte) spsPps[0].length;
        config.ppsLen = (byte) spsPps[1].length;
        MediaFrame frame = MediaFrame.createVideoKeyFrame(config, 1700000000123L, nal);

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(wire);
        // From 0x01020304 has four distinct bytes, so the header's byte order shows on the wire.
        // The response and media packets use other From and To values.
        for (Packet packet : new Packet[]{Packet.create(0x01020304, 0, request), Packet.create(0, 1001, response),
                Packet.create(1001, 1002, new PBMedia(PBMedia.CHANNEL_CALL, frame))}) {
            byte[] bytes = packet.getBytes();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        byte[] sent = wire.toByteArray();
        // After the 4-byte length prefix, the header begins with 0 and 1, then From in
        // little-endian order: 0x01020304 is written as 04 03 02 01.
        assertArrayEquals(new byte[]{0, 1, 4, 3, 2, 1}, Arrays.copyOfRange(sent, 4, 10));

        LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(sent));
        // Each read takes the length prefix and then exactly that many bytes, so one wrong length
        // would shift every later packet.
        Packet first = Packet.create(in.readFully(in.readInt()));
        Packet second = Packet.create(in.readFully(in.readInt()));
        Packet third = Packet.create(in.readFully(in.readInt()));
        assertEquals(0, in.available());

        assertEquals(0x01020304, first.From);
        assertEquals(request.toString(), first.Body.toString());
        assertEquals("{\"Account\":\"13800000001\"}", ((PBSignal) first.Body).Params.get(PBSignal.JSON_MODEL));
        assertEquals(1001, second.To);
        // The response is built from the request and keeps its Key, so an answer can be matched to
        // its request.
        assertEquals(request.Key, ((PBSignal) second.Body).Key);
        assertEquals(response.toString(), second.Body.toString());

        assertEquals(Packet.MEDIA, third.PacketType);
        PBMedia media = (PBMedia) third.Body;
        assertEquals(PBMedia.CHANNEL_CALL, media.Channel);
        assertEquals(frame.toString(), media.Frame.toString());
        assertEquals(4, media.Frame.spsLen);
        assertEquals(4, media.Frame.ppsLen);
        assertArrayEquals(nal, media.Frame.getData());
    }

    @Test
    public void connectFailsOnABadPortAndDisconnectsWhenTheServerCloses() throws Exception {
        UserModel user = new UserModel();
        user.MediaServerIP = "127.0.0.1";
        // Not a number, so the first connect must end on onFailure.
        user.MediaServerPort = "x";
        App.setUserModel(user);
        // A one-element array, so the anonymous callback can set the result that the waits poll.
        String[] result = new String[1];
        SocketRequest.ConnectionCallback callback = new SocketRequest.ConnectionCallback() {
            @Override
            public void onSuccess() {
                result[0] = "connected";
            }

            @Override
            public void onFailure(String msg) {
                result[0] = "failed";
            }
        };
        SocketRequest.connect(callback);
        waitFor("the bad port to fail the connect", () -> result[0] != null);
        assertEquals("failed", result[0]);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            user.MediaServerPort = String.valueOf(server.getLocalPort());
            result[0] = null;
            SocketRequest.connect(callback);
            // Accepting and closing at once lets the client connect and then reach the end of the
            // stream.
            server.accept().close();
            waitFor("the connect", () -> result[0] != null);
            assertEquals("connected", result[0]);
            waitFor("the closed connection to end the client", () -> !SocketRequest.isConnected());
        } finally {
            // SocketRequest is used through static calls, so its connection is closed here even
            // when an assert fails.
            SocketRequest.close();
        }
    }

    @Test
    public void fullVideoQueueSendsItsCommandsAndItsNewestKeyFrameOn() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient();
            client.connect(server.getLocalSocketAddress(), 1000);
            Socket peer = server.accept();
            peer.setSoTimeout(10_000);
            // mSendThread and mSendLock are private fields, reached through reflection.
            Thread sender = ReflectionHelpers.getField(client, "mSendThread");
            // WAITING means the thread has nothing to send yet and is blocked, so the queue starts
            // empty.
            waitFor("the send thread to idle", () -> sender.getState() == Thread.State.WAITING);
            // The send thread is held, as by a slow link, while 41 frames queue up: commands at 0 and 20, a key
            // frame at 35, plain frames between.
            VideoConfig config = VideoConfig.getCameraConfigDefault();
            synchronized (ReflectionHelpers.<Object>getField(client, "mSendLock")) {
                for (int i = 0; i <= 40; i++) {
                    MediaFrame frame = i == 0 || i == 20 ? MediaFrame.createCommandFrame(false, FrameCommandType.RESET_POS)
                            : i == 35 ? MediaFrame.createVideoKeyFrame(config, i, new byte[8]) : MediaFrame.createVideoFrame(config, i, new byte[8]);
                    // Each timestamp is set to the frame's index, command frames included, so
                    // every packet on the wire shows which slot it came from.
                    frame.timestamp = i;
                    client.send(Packet.create(1, 2, new PBMedia(PBMedia.CHANNEL_LIVE, frame)), null);
                }
            }
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(peer.getInputStream());
            List<Long> sent = new ArrayList<>();
            while (!sent.contains(40L)) sent.add(((PBMedia) Packet.create(in.readFully(in.readInt())).Body).Frame.timestamp);
            // Of the 41 frames, 8 arrive: both commands, then the newest key frame, 35, and the
            // plain frames after it. Plain frames 1 to 34 are dropped.
            assertEquals(Arrays.asList(0L, 20L, 35L, 36L, 37L, 38L, 39L, 40L), sent);
            client.close();
            peer.close();
        }
    }
}
