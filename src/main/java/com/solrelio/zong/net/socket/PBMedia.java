/*
 * Encodes and decodes the media payload of a packet: a channel byte, a part byte, then either a
 * whole MediaFrame or a raw fragment. getBytes and setBytes mirror each other, so the Part value
 * alone decides whether the bytes after the two-byte header belong to Frame or to PartData. The
 * sender must set Part and fill the matching field before encoding.
 */
package com.solrelio.zong.net.socket;

import android.support.annotation.IntDef;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.codec.MediaFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PBMedia implements PBody {

    public byte Channel;
    public byte Part;

    public MediaFrame Frame;

    public byte[] PartData;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHANNEL_LIVE, CHANNEL_CALL})
    public @interface Channel {
    }

    /**
     * 直播
     */
    public static final byte CHANNEL_LIVE = 1;
    /**
     * 通话
     */
    public static final byte CHANNEL_CALL = 2;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PART_COMPLETE, PART_FIRST, PART_MIDDLE, PART_END})
    public @interface Part {
    }

    /**
     * 完整包
     */
    public static final byte PART_COMPLETE = 0x00;
    /**
     * 第一个包
     */
    public static final byte PART_FIRST = 0x01;
    /**
     * 中间包
     */
    public static final byte PART_MIDDLE = 0x02;
    /**
     * 最后包
     */
    public static final byte PART_END = 0x03;

    public PBMedia() {
    }

    /**
     * Part stays PART_COMPLETE (0) here, so the frame is sent whole unless a caller changes Part
     * and supplies PartData.
     */
    public PBMedia(@Channel byte channel, MediaFrame frame) {
        Channel = channel;
        Frame = frame;
    }

    public static PBMedia create(byte[] buffer) {
        PBMedia pbMedia = new PBMedia();
        pbMedia.setBytes(buffer);
        return pbMedia;
    }

    @Override
    public byte[] getBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(stream);
        try {
            dos.writeByte(Channel);
            dos.writeByte(Part);
            // Example: Part PART_MIDDLE with 1000 bytes of PartData encodes to 1002 bytes, while
            // PART_COMPLETE appends whatever Frame.getBytes returns.
            if (Part == PART_COMPLETE) {
                dos.write(Frame.getBytes());
            } else {
                dos.write(PartData);
            }
        } catch (Exception e) {
            // Errors are only printed, and the bytes written before the failure are still
            // returned.
            ThrowableExtension.printStackTrace(e);
        }
        return stream.toByteArray();
    }

    @Override
    public void setBytes(byte[] buffer) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
            LittleEndianDataInputStream dis = new LittleEndianDataInputStream(stream);
            this.Channel = dis.readByte();
            this.Part = dis.readByte();
            // The body is every byte after the two header bytes, so a 1002-byte buffer yields 1000
            // here.
            byte[] bytes = dis.readFully(buffer.length - 2);
            if (Part == PART_COMPLETE) {
                Frame = MediaFrame.create(bytes);
            } else {
                PartData = bytes;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public String toString() {
        // PartData is shown as its length, not its contents.
        return "PBMedia{" +
                "Channel=" + Channel +
                ", Part=" + Part +
                ", Frame=" + Frame +
                ", PartData=" + (PartData == null ? "null" : PartData.length) +
                '}';
    }
}
