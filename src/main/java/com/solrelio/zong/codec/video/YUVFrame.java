/*
 * Holds one decoded I420 picture as a slice of a possibly larger buffer, with its size and
 * timestamp; a width or height of 0 means the frame carries no size.
 */
package com.solrelio.zong.codec.video;

/**
 * 一帧 I420 图像：buf 中从 offset 起的 length 个字节。
 */
public class YUVFrame {
    public byte[] buf;
    public int offset;
    public int length;
    public int width;
    public int height;
    public long timestamp;

    public YUVFrame(byte[] buf, int offset, int length, int width, int height, long timestamp) {
        this.buf = buf;
        this.offset = offset;
        this.length = length;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }
}
