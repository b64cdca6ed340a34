/*
 * Contract for a capture-and-send pipeline: lifecycle, recording state, mic toggle, thumbnail and
 * frame rate.
 */
package com.solrelio.zong.codec;

import com.solrelio.zong.codec.video.VideoRecorder;

public interface MediaSender {
    void start();

    boolean isRecording();

    void release();

    void toggleMic(boolean enable);

    void getThumbnail(VideoRecorder.ThumbnailCallback thumbnailCallback);

    int getFPS();
}
