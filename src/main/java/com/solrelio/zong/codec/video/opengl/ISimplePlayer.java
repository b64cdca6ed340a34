package com.solrelio.zong.codec.video.opengl;

public interface ISimplePlayer {

    /**
     * Called once playback begins. Later decoder state changes arrive through onReceiveState.
     */
    void onPlayStart();

    /**
     * 当解码器状态发生变化是用于通知
     *
     * @param state 解码器状态
     */
    void onReceiveState(int state);
}
