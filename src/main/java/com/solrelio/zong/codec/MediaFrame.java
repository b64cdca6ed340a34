/*
 * Describes one frame of the stream and converts it to and from bytes. The factory methods fill
 * the frame fields for video, audio and command frames, with codec parameters only on key frames.
 * getBytes writes the fixed header followed by the data, and create parses it back. getSPSPPS
 * pulls the SPS and PPS out of an encoded H.264 buffer.
 */
package com.solrelio.zong.codec;

import com.solrelio.zong.codec.audio.AudioConfig;
import com.solrelio.zong.codec.video.FFCode;
import com.solrelio.zong.codec.video.VideoConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 媒体帧：一帧编码后的视频（H.264 Annex-B）或音频（ADTS AAC），或一个命令帧。
 * <p>
 * getBytes/create use a 41-byte little-endian header followed by size data bytes:
 * dataType, frameType, ex (bytes), timestamp (long), width, height (ints), spsLen, ppsLen (bytes),
 * frequency, audioFormat, channel, samples, size (ints). The video and audio parameters are filled
 * on key frames only and are 0 on other frames.
 */
public class MediaFrame {
    /**
     * Same id as FFCode's H.264 codec.
     */
    public static final int H264_ENCODER = FFCode.CODEC_ID_H264;

    public byte dataType;   // 0 视频，1 音频
    public byte frameType;  // 1 关键帧，0 普通帧
    public byte ex;         // 0 普通帧，否则为 FrameCommandType 的 id
    public long timestamp;  // 毫秒
    public int width;
    public int height;
    public byte spsLen;
    public byte ppsLen;
    public int frequency;
    public int audioFormat;
    public int channel;
    public int samples;
    /**
     * Kept equal to data's length by setData, and read from the header by create.
     */
    public int size;
    public byte[] data;

    /**
     * Adds the frame size and SPS/PPS lengths from config on top of a plain video frame, so a
     * receiver can set up its decoder from the header.
     */
    public static MediaFrame createVideoKeyFrame(VideoConfig config, long timestamp, byte[] data) {
        MediaFrame frame = createVideoFrame(config, timestamp, data);
        frame.frameType = 1;
        frame.width = config.width;
        frame.height = config.height;
        frame.spsLen = config.spsLen;
        frame.ppsLen = config.ppsLen;
        return frame;
    }

    public static MediaFrame createVideoFrame(VideoConfig config, long timestamp, byte[] data) {
        MediaFrame frame = new MediaFrame();
        frame.dataType = 0;
        frame.timestamp = timestamp;
        frame.setData(data);
        return frame;
    }

    public static MediaFrame createAudioKeyFrame(AudioConfig config, long timestamp, byte[] data, int offset, int length) {
        MediaFrame frame = createAudioFrame(config, timestamp, data, offset, length);
        frame.frameType = 1;
        frame.frequency = config.frequency;
        frame.audioFormat = config.format;
        frame.channel = config.channel;
        frame.samples = config.samples;
        return frame;
    }

    public static MediaFrame createAudioFrame(AudioConfig config, long timestamp, byte[] data, int offset, int length) {
        MediaFrame frame = new MediaFrame();
        frame.dataType = 1;
        frame.timestamp = timestamp;
        // The range is copied, so the caller may reuse its buffer: offset 7 and length 100 give a
        // 100-byte frame.
        frame.setData(Arrays.copyOfRange(data, offset, offset + length));
        return frame;
    }

    public static MediaFrame createCommandFrame(boolean isAudio, FrameCommandType command) {
        return createCommandFrame(isAudio, command, null);
    }

    /**
     * A command frame has no data. When frame is given, the command carries that frame's type and
     * codec parameters, as the RESET_CODEC sent ahead of a first key frame does.
     */
    public static MediaFrame createCommandFrame(boolean isAudio, FrameCommandType command, MediaFrame frame) {
        // For a given frame, its header is written with size 0 and parsed again. This copies its
        // frame type and codec fields without its data and leaves data as an empty array;
        // dataType, ex and timestamp are then overwritten.
        MediaFrame cmd = frame == null ? new MediaFrame() : create(frame.getHeader(0));
        cmd.dataType = (byte) (isAudio ? 1 : 0);
        cmd.ex = command.id;
        // The timestamp is the current wall-clock time, not the source frame's timestamp.
        cmd.timestamp = System.currentTimeMillis();
        return cmd;
    }

    /**
     * Parses what getBytes writes.
     */
    public static MediaFrame create(byte[] buffer) {
        // On a short buffer, IOException is only printed, and the frame comes back with the fields
        // read so far; the rest stay 0 and data stays null.
        MediaFrame frame = new MediaFrame();
        LittleEndianDataInputStream dis = new LittleEndianDataInputStream(new ByteArrayInputStream(buffer));
        try {
            frame.dataType = dis.readByte();
            frame.frameType = dis.readByte();
            frame.ex = dis.readByte();
            frame.timestamp = dis.readLong();
            frame.width = dis.readInt();
            frame.height = dis.readInt();
            frame.spsLen = dis.readByte();
            frame.ppsLen = dis.readByte();
            frame.frequency = dis.readInt();
            frame.audioFormat = dis.readInt();
            frame.channel = dis.readInt();
            frame.samples = dis.readInt();
            frame.size = dis.readInt();
            // Reads exactly size bytes after the 41-byte header (3 bytes, a long, 2 ints, 2 bytes
            // and 5 ints).
            frame.data = dis.readFully(frame.size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * Splits an Annex-B buffer at its start codes (3 or 4 bytes) and returns the first SPS and PPS
     * without start codes: [0] SPS, [1] PPS; an entry stays null if that NAL is missing.
     */
    public static byte[][] getSPSPPS(byte[] nal) {
        byte[][] spsPps = new byte[2][];
        int start = -1;
        // For 00 00 00 01 67 ..., the match is at i = 1 and the NAL starts at 4.
        for (int i = 0; i + 2 < nal.length; i++) {
            if (nal[i] == 0 && nal[i + 1] == 0 && nal[i + 2] == 1) {
                if (start >= 0) {
                    // The zero before a 4-byte start code belongs to that code, so the previous
                    // NAL ends one byte earlier.
                    putSPSPPS(spsPps, nal, start, i > start && nal[i - 1] == 0 ? i - 1 : i);
                }
                start = i + 3;
                // Together with the loop's i++, this steps past the start code so its bytes are
                // not matched again.
                i += 2;
            }
        }
        if (start >= 0) {
            putSPSPPS(spsPps, nal, start, nal.length);
        }
        return spsPps;
    }

    private static void putSPSPPS(byte[][] spsPps, byte[] nal, int from, int to) {
        // An empty NAL between two start codes is ignored.
        if (from >= to) return;
        // The low 5 bits are the H.264 NAL unit type: 0x67 & 0x1F = 7 (SPS) and 0x68 & 0x1F = 8
        // (PPS).
        int type = nal[from] & 0x1F;
        // Only the first SPS and the first PPS are kept; later ones are ignored.
        if (type == 7 && spsPps[0] == null) {
            spsPps[0] = Arrays.copyOfRange(nal, from, to);
        } else if (type == 8 && spsPps[1] == null) {
            spsPps[1] = Arrays.copyOfRange(nal, from, to);
        }
    }

    private void setData(byte[] data) {
        this.data = data;
        this.size = data == null ? 0 : data.length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Command frames must reach the receiver, so only plain media frames may be dropped.
     */
    public boolean isAllowDiscard() {
        return ex == 0;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The header carries the current size, so create knows how many data bytes follow.
            out.write(getHeader(size));
            if (size > 0) {
                out.write(data, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Takes the size as a parameter so createCommandFrame can write a frame's header with 0 data
     * bytes.
     */
    private byte[] getHeader(int dataSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(out);
        try {
            dos.writeByte(dataType);
            dos.writeByte(frameType);
            dos.writeByte(ex);
            dos.writeLong(timestamp);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeByte(spsLen);
            dos.writeByte(ppsLen);
            dos.writeInt(frequency);
            dos.writeInt(audioFormat);
            dos.writeInt(channel);
            dos.writeInt(samples);
            dos.writeInt(dataSize);
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream don't throw, so the header is always 41 bytes.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        // SPS/PPS lengths and the audio parameters are left out of this text.
        return "MediaFrame{" +
                "dataType=" + dataType +
                ", frameType=" + frameType +
                ", ex=" + ex +
                ", timestamp=" + timestamp +
                ", width=" + width +
                ", height=" + height +
                ", size=" + size +
                '}';
    }
}
