/*
 * Frames one message for the socket: a ten-byte header of version, packet type, sender id and
 * receiver id, followed by a PBody. getBytes appends whatever the body encodes. setBytes reads the
 * header, then hands all remaining bytes to PBSignal or PBMedia according to the type byte.
 */
package com.solrelio.zong.net.socket;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Packet {

    public static final byte SIGNAL = 0x01;
    public static final byte MEDIA = 0x02;
    public byte Version;
    public byte PacketType;
    public PBody Body;
    public int From;
    public int To;

    public Packet() {
    }

    public static Packet create(byte[] value) {
        Packet packet = new Packet();
        packet.setBytes(value);
        return packet;
    }

    /**
     * 创建信号包
     *
     * @param from 发送方
     * @param to   接收方
     * @param body 信号
     * @return 包
     */
    public static Packet create(int from, int to, PBSignal body) {
        // Version is not set by these factories and stays 0.
        Packet packet = new Packet();
        packet.PacketType = Packet.SIGNAL;
        packet.From = from;
        packet.To = to;
        packet.Body = body;
        return packet;
    }

    public static Packet create(int from, int to, PBMedia body) {
        Packet packet = new Packet();
        packet.PacketType = Packet.MEDIA;
        packet.From = from;
        packet.To = to;
        packet.Body = body;
        return packet;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(stream);

        try {

            dos.writeByte(this.Version);
            dos.writeByte(this.PacketType);
            // 1 + 1 + 4 + 4 bytes make the 10-byte header that setBytes skips.
            dos.writeInt(this.From);
            dos.writeInt(this.To);
            // A null body yields a bare 10-byte header.
            if (Body != null) {
                dos.write(Body.getBytes());
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return stream.toByteArray();
    }

    public void setBytes(byte[] value) {
        try {

            ByteArrayInputStream stream = new ByteArrayInputStream(value);
            LittleEndianDataInputStream dis = new LittleEndianDataInputStream(stream);

            this.Version = dis.readByte();
            this.PacketType = dis.readByte();
            this.From = dis.readInt();
            this.To = dis.readInt();
            // Body length is the total minus the 10 header bytes, so a 42-byte packet gives a
            // 32-byte body.
            byte[] bytes = dis.readFully(value.length - 10);
            // Any type other than SIGNAL, not just MEDIA, is decoded as media.
            if (this.PacketType == Packet.SIGNAL) {
                Body = PBSignal.create(bytes);
            } else {
                Body = PBMedia.create(bytes);
            }
            dis.close();
        } catch (Exception e) {
            // Decoding errors are only printed, so fields read before the failure keep their new
            // values and Body may stay null.
            ThrowableExtension.printStackTrace(e);
        }

    }
    @Override
    public String toString() {
        return "Packet{" +
                "Version=" + Version +
                ", PacketType=" + PacketType +
                ", From=" + From +
                ", To=" + To +
                ", Body=" + Body +
                '}';
    }
}
