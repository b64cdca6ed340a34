/*
 * Holds the audio parameters that capture, encoding and frame creation share, as public mutable
 * fields. Values come from the constructor's defaults, from getDefault's overrides, or are copied
 * from a received MediaFrame.
 */
package com.solrelio.zong.codec.audio;

import android.media.AudioFormat;

import com.solrelio.zong.codec.MediaFrame;

/**
 * 语音配置
 */

public class AudioConfig {
    public int frequency;  // 频率
    public int format;   // 格式
    public int channel;  // 通道数
    public int bitrate;
    public int samples;  // 采样
    /**
     * MicRecorder's encode loop reads this as the frame-count period for key-frame creation.
     */
    public int keyFrameSpan;
    public int compression;  // 压缩

    public AudioConfig() {
        this.frequency = 8000;
        this.format = AudioFormat.ENCODING_PCM_16BIT;
        this.channel = 2;
        this.samples = 160;
        this.keyFrameSpan = 50;
        this.compression = 4;
        this.bitrate = 32000;
    }

    /**
     * Starts from the constructor defaults and overrides five fields, so format stays 16-bit PCM
     * and keyFrameSpan stays 50.
     */
    public static AudioConfig getDefault() {
        AudioConfig acfg = new AudioConfig();
        acfg.frequency = 32000;
        acfg.bitrate = 16000;
        acfg.channel = 1;
        acfg.compression = 4;
        acfg.samples = 320;
        return acfg;
    }


    //根据媒体帧创建配置
    public static AudioConfig getAudioConfig(MediaFrame mediaFrame) {
        // Only frequency, format, channel and samples come from the frame; bitrate, keyFrameSpan
        // and compression keep the constructor defaults of 32000, 50 and 4.
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.frequency = mediaFrame.frequency;
        audioConfig.format = mediaFrame.audioFormat;
        audioConfig.channel = mediaFrame.channel;
        audioConfig.samples = mediaFrame.samples;
        return audioConfig;
    }
}
