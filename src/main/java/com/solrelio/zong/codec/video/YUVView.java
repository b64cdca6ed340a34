/*
 * Converts I420 frames to ARGB pixels in software and draws them stretched over the surface. A
 * Bitmap and an int array of the picture size are kept between frames and are rebuilt only when a
 * frame brings a different size or after UpdateSize. Both methods are synchronized, so a resize
 * from another thread cannot swap the buffers in the middle of a frame.
 */
package com.solrelio.zong.codec.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 显示解码后的 I420 图像，拉伸铺满整个视图。可在解码线程中调用。
 */
public class YUVView extends SurfaceView {
    private final Rect mDstRect = new Rect();
    private Bitmap mBitmap;
    private int[] mPixels;

    public YUVView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 视频尺寸改变时调用：下一帧按自己的宽高重建画面缓冲。
     */
    public synchronized void UpdateSize() {
        mBitmap = null;
    }

    /**
     * Frames without a size (only key frames carry one) are drawn at the current picture size;
     * nothing is drawn before the first sized frame.
     */
    public synchronized void Play(YUVFrame frame) {
        if (frame.width > 0 && frame.height > 0 && (mBitmap == null
                || mBitmap.getWidth() != frame.width || mBitmap.getHeight() != frame.height)) {
            mBitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
            mPixels = new int[frame.width * frame.height];
        }
        // After UpdateSize, a frame with no size draws nothing until a sized frame arrives.
        if (mBitmap == null) return;
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int yOff = frame.offset;
        // Plane layout: w*h luma bytes, then w*h/4 U bytes, then w*h/4 V bytes; for 640x480, U
        // starts 307200 bytes and V 384000 bytes past offset.
        int uOff = yOff + w * h;
        int vOff = uOff + w * h / 4;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = (frame.buf[yOff + j * w + i] & 0xFF) - 16;
                // One chroma sample serves a 2x2 block; in a 4-wide picture, pixel (3,1) reads
                // sample 1.
                int c = (j / 2) * (w / 2) + i / 2;
                int u = (frame.buf[uOff + c] & 0xFF) - 128;
                int v = (frame.buf[vOff + c] & 0xFF) - 128;
                // Integer BT.601 conversion with 8 fraction bits and +128 for rounding; Y=235 with
                // U=V=128 gives (298*219+128)>>8 = 255, which is white.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                mPixels[j * w + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        mBitmap.setPixels(mPixels, 0, w, 0, 0, w, h);
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null while the surface is not ready, and the frame is then dropped.
        if (canvas == null) return;
        mDstRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBitmap, null, mDstRect, null);
        getHolder().unlockCanvasAndPost(canvas);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
