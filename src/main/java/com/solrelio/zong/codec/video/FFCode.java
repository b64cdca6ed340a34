package com.solrelio.zong.codec.video;

/**
 * ffmpeg 的编解码器编号。
 */
public class FFCode {
    /**
     * H.264 in ffmpeg's CodecID enum.
     */
    public static final int CODEC_ID_H264 = 28;
}
