/*
 * Captures video from the screen (MediaProjection, Lollipop and above) or from a camera, together
 * with microphone audio, and sends every encoded frame with SocketRequest.sendFrame to the target
 * user on the given channel. The sender ID is the current user's. start and release act on both
 * recorders, video first. Recording state, thumbnail, config, reset and FPS come from the video
 * recorder only, and the mic toggle goes only to the mic recorder.
 */
package com.solrelio.zong.codec;

import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.solrelio.zong.codec.audio.AudioConfig;
import com.solrelio.zong.codec.audio.MicRecorder;
import com.solrelio.zong.codec.video.CameraRecorder;
import com.solrelio.zong.codec.video.CameraView;
import com.solrelio.zong.codec.video.ScreenRecorder;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.codec.video.VideoRecorder;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.socket.SocketRequest;

/**
 * 本类主要功能：使用{@link MediaProjection}截取屏幕或使用相机采集画面，并采集麦克风音频，然后把视频和音频编码后的字节数据
 * 通过{@link #mVideoRecorder}和{@link #mMicRecorder}里带有的回调传送出去。
 */
public class MediaRecorder implements MediaSender {
    private final VideoRecorder mVideoRecorder;
    private final MicRecorder mMicRecorder;

    /**
     * @param mediaProjection 用于获取屏幕录屏的mediaProjection
     * @param to 接收者的UserID
     * @param channel 发送的通道
     * @param videoConfig 录屏的配置
     * @param callback  编解码的错误回调
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MediaRecorder(MediaProjection mediaProjection, int to, int channel, VideoConfig videoConfig, OnCodecErrorCallback callback) {
        // Read once here, so frames keep this sender ID even if the user model changes later.
        final int from = App.getUserModel().UserID;
        mVideoRecorder = new ScreenRecorder(mediaProjection, videoConfig, frame -> {
            // The channel is cut down to a byte, so values outside -128 to 127 wrap; e.g. 300 is
            // sent as 44.
            SocketRequest.sendFrame(from, to, (byte) channel, frame);
        });
        // Audio always uses the default config whatever videoConfig holds, and only the mic
        // recorder receives the error callback.
        mMicRecorder = new MicRecorder(AudioConfig.getDefault(), frame -> {
            SocketRequest.sendFrame(from, to, (byte) channel, frame);
        }, callback);
    }

    /**
     * @param cameraView 相机预览的view
     * @param to 接收者的UserID
     * @param channel 发送的通道
     * @param videoConfig 视频的配置
     * @param callback  编解码的错误回调
     */
    public MediaRecorder(CameraView cameraView, int to, int channel, VideoConfig videoConfig, OnCodecErrorCallback callback) {
        final int from = App.getUserModel().UserID;
        // Same send path as the screen variant, with the camera preview as the video source.
        mVideoRecorder = new CameraRecorder(cameraView, videoConfig, frame -> {
            SocketRequest.sendFrame(from, to, (byte) channel, frame);
        });
        mMicRecorder = new MicRecorder(AudioConfig.getDefault(), frame -> {
            SocketRequest.sendFrame(from, to, (byte) channel, frame);
        }, callback);
    }

    @Override
    public void start() {
        mVideoRecorder.start();
        mMicRecorder.start();
    }

    @Override
    public boolean isRecording() {
        // Only the video recorder's state is checked; the mic is not considered.
        return mVideoRecorder.isRecording();
    }

    @Override
    public void release() {
        mVideoRecorder.release();
        mMicRecorder.release();
    }

    @Override
    public void toggleMic(boolean enabled) {
        mMicRecorder.enable(enabled);
    }

    @Override
    public void getThumbnail(VideoRecorder.ThumbnailCallback callback) {
        mVideoRecorder.getThumbnail(callback);
    }

    public VideoConfig getVideoConfig() {
        return mVideoRecorder.getVideoConfig();
    }

    public void reset(VideoConfig videoConfig) {
        // Only the video side is reconfigured; audio keeps its default config.
        mVideoRecorder.reset(videoConfig);
    }

    @Override
    public int getFPS() {
        return mVideoRecorder.getFPS();
    }
}
