/*
 * Serializable codec-setup message whose video fields are filled from a VideoConfig by the static
 * create factory.
 */
package com.solrelio.zong.model.socket;

import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.audio.AudioConfig;
import com.solrelio.zong.codec.video.VideoConfig;

import java.io.Serializable;

public class InitCodecModel implements Serializable {
    public int VideoWidth;
    public int VideoHeight;
    public int VideoEncoder;
    public int VideoFPS;
    public String VideoEncodeName;

    public static InitCodecModel create(VideoConfig config) {
        InitCodecModel model = new InitCodecModel();
        // The encoder name and the MediaFrame.H264_ENCODER code are fixed, so every model from
        // this factory announces H264 whatever the config holds; only width, height and fps come
        // from the config.
        model.VideoEncodeName = "H264";
        model.VideoEncoder = MediaFrame.H264_ENCODER;
        model.VideoWidth = config.width;
        model.VideoHeight = config.height;
        model.VideoFPS = config.fps;
        return model;
    }

    public static InitCodecModel create(AudioConfig config) {
        return null;
    }

    public static InitCodecModel create(VideoConfig video,AudioConfig audio) {
        return null;
    }

}
