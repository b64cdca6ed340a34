/*
 * Holds a video codec's id, frame size and bitrate, built by createVideo, and packs them into the
 * config bytes that FFJni.codecInit reads.
 */
package com.solrelio.zong.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 编解码器配置，以小端 int 序列传给 FFJni.codecInit。
 */
public class AVCodecCfg {
    public int codecId;
    public int width;
    public int height;
    public int bitrate;

    public static AVCodecCfg createVideo(int width, int height, int codecId, int bitrate) {
        AVCodecCfg cfg = new AVCodecCfg();
        cfg.width = width;
        cfg.height = height;
        cfg.codecId = codecId;
        cfg.bitrate = bitrate;
        return cfg;
    }

    /**
     * Writes 4 little-endian ints (16 bytes): codecId, width, height, bitrate.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(out);
        try {
            // The field order here fixes the layout: codecId at bytes 0-3 and bitrate at 12-15; a
            // width of 1280 (0x500) is written as 00 05 00 00.
            dos.writeInt(codecId);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeInt(bitrate);
        } catch (IOException e) {
            // Writes into a ByteArrayOutputStream don't throw, so all 16 bytes are always
            // returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
