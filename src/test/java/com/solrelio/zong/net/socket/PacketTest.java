package com.solrelio.zong.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.video.VideoConfig;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The media server's framing: int32 little-endian length, then a Packet (10-byte header and a signal or media body). */
public class PacketTest {

    @Test
    public void signalAndKeyFrameReadBackFromTheStreamAsSent() throws Exception {
        PBSignal request = PBSignal.createRequest("login", Collections.singletonMap("Account", "13800000001"));
        PBSignal response = PBSignal.createResponse(request, false, "密码错误", null);
        byte[] nal = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, 0x11};
        VideoConfig config = VideoConfig.getCameraConfigDefault();
        byte[][] spsPps = MediaFrame.getSPSPPS(nal);
        config.spsLen = (byte) spsPps[0].length;
        config.ppsLen = (byte) spsPps[1].length;
        MediaFrame frame = MediaFrame.createVideoKeyFrame(config, 1700000000123L, nal);

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(wire);
        for (Packet packet : new Packet[]{Packet.create(0x01020304, 0, request), Packet.create(0, 1001, response),
                Packet.create(1001, 1002, new PBMedia(PBMedia.CHANNEL_CALL, frame))}) {
            byte[] bytes = packet.getBytes();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        byte[] sent = wire.toByteArray();
        assertArrayEquals(new byte[]{0, 1, 4, 3, 2, 1}, Arrays.copyOfRange(sent, 4, 10));

        LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(sent));
        Packet first = Packet.create(in.readFully(in.readInt()));
        Packet second = Packet.create(in.readFully(in.readInt()));
        Packet third = Packet.create(in.readFully(in.readInt()));
        assertEquals(0, in.available());

        assertEquals(0x01020304, first.From);
        assertEquals(request.toString(), first.Body.toString());
        assertEquals("{\"Account\":\"13800000001\"}", ((PBSignal) first.Body).Params.get(PBSignal.JSON_MODEL));
        assertEquals(1001, second.To);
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
}
