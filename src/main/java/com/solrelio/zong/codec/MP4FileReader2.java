/*
 * Wraps an Android MediaExtractor that is opened on the given path during construction. An
 * IOException from setDataSource is printed and handed to the error callback. The MediaSender
 * methods return immediately: isRecording reports false and getFPS reports 0.
 */
package com.solrelio.zong.codec;

import android.media.MediaExtractor;

import com.solrelio.zong.codec.video.VideoRecorder;

import java.io.IOException;

public class MP4FileReader2 implements MediaSender {

    private final MediaExtractor mExtractor = new MediaExtractor();

    public MP4FileReader2(String path, OnCodecErrorCallback errorCallback) {
        try {
            mExtractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            // The callback is used without a null check. A null callback therefore throws a
            // NullPointerException, but only when the file cannot be opened.
            errorCallback.onCodecErrorCallback(e);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void toggleMic(boolean enable) {

    }

    @Override
    public void release() {

    }

    @Override
    public void getThumbnail(VideoRecorder.ThumbnailCallback callback) {
    }

    @Override
    public int getFPS() {
        return 0;
    }

    private boolean initExtractor(final String mimePrefix) {
        return false;
    }
}
