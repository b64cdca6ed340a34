package com.solrelio.zong.codec;

/**
 * 编解码成功时回调{@link MediaFrame 帧数据}
 */
public interface OnFrameCallback {
    /**
     * Called once per finished frame, with that frame's data.
     */
    void onFrameCallback(MediaFrame frameData);
}
