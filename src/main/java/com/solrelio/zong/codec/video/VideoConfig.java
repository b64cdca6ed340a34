/*
 * Builds capture settings for the encoder: three camera presets of rising size and bitrate, and
 * screen presets derived from the display size. Every preset goes through create, which leaves
 * orientation, spsLen and ppsLen at 0 for the caller to set.
 */
package com.solrelio.zong.codec.video;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 视频配置。每个预设方法都返回新的对象，调用方可以放心修改。
 */
public class VideoConfig {
    public int width;
    public int height;
    public int fps;
    public int bitrate;     // 码率，单位 bit/s
    public int orientation; // 预览旋转角度：0 或 90
    public int source;      // 0 后置摄像头，1 前置摄像头，2 屏幕
    public int definition;  // 0 流畅，1 标清，2 高清
    public byte spsLen;
    public byte ppsLen;

    public VideoConfig() {
    }

    /**
     * Fills only the given fields; each call makes a new object, so presets never share state.
     */
    private static VideoConfig create(int width, int height, int fps, int bitrate, int source, int definition) {
        VideoConfig config = new VideoConfig();
        config.width = width;
        config.height = height;
        config.fps = fps;
        config.bitrate = bitrate;
        config.source = source;
        config.definition = definition;
        return config;
    }

    /**
     * 流畅
     */
    public static VideoConfig getCameraConfigDefault() {
        return create(320, 240, 15, 300000, 0, 0);
    }

    /**
     * 标清
     */
    public static VideoConfig getCameraConfigSD() {
        return create(640, 480, 15, 600000, 0, 1);
    }

    /**
     * 高清
     */
    public static VideoConfig getCameraConfigHD() {
        return create(1280, 720, 15, 1200000, 0, 2);
    }

    /**
     * 屏幕原始尺寸
     */
    public static VideoConfig getScreenConfigOriginal() {
        return getScreenConfig(1);
    }

    /**
     * 屏幕 1/2 尺寸
     */
    public static VideoConfig getScreenConfigHalf() {
        return getScreenConfig(2);
    }

    /**
     * 屏幕 1/4 尺寸
     */
    public static VideoConfig getScreenConfigQuarter() {
        return getScreenConfig(4);
    }

    /**
     * The display size divided by scale, rounded down to even numbers for the encoder; the bitrate
     * shrinks with it.
     */
    private static VideoConfig getScreenConfig(int scale) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The & ~1 clears the lowest bit. On a 1080x2340 display with scale 4, 270x585 becomes
        // 270x584 and the bitrate becomes 500000.
        return create((metrics.widthPixels / scale) & ~1, (metrics.heightPixels / scale) & ~1,
                15, 2000000 / scale, 2, 0);
    }
}
