/*
 * Base class for video sources. Subclasses implement start, reset, release and thumbnail capture,
 * and push each captured frame through callback(), which forwards it to the listener and counts
 * it. getFPS() returns the number of frames delivered since its previous call.
 */
package com.solrelio.zong.codec.video;

import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnFrameCallback;

public abstract class VideoRecorder {
    protected VideoConfig mVideoConfig;
    protected OnFrameCallback mOnFrameCallback;
    protected volatile boolean mIsRecording;
    private long mFrameCount;
    private long mLastCount;

    protected VideoRecorder(VideoConfig videoConfig, OnFrameCallback onFrameCallback) {
        mVideoConfig = videoConfig;
        mOnFrameCallback = onFrameCallback;
    }

    public abstract void start();

    public abstract void reset(VideoConfig config);

    public abstract void release();

    public boolean isRecording() {
        return mIsRecording;
    }

    protected void callback(MediaFrame mediaFrame){
        if(mOnFrameCallback!=null){
            mOnFrameCallback.onFrameCallback(mediaFrame);
            // Only frames that reach a listener are counted.
            mFrameCount++;
        }
    }

    public abstract void getThumbnail(ThumbnailCallback callback);

    public VideoConfig getVideoConfig() {
        return mVideoConfig;
    }

    public int getFPS() {
        // Counts 300 then 330 give 30. This equals frames per second only if the method is called
        // once each second.
        int fps = (int) (mFrameCount - mLastCount);
        mLastCount = mFrameCount;
        return fps;
    }

    public interface ThumbnailCallback {
        void onThumbnailCallback(byte[] data);
    }
}
