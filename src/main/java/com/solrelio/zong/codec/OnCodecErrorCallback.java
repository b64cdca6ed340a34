/*
 * A single-method listener that the codec classes call with the exception when encoding or
 * decoding fails.
 */
package com.solrelio.zong.codec;

/**
 * 编解码发生错误时回调
 */
public interface OnCodecErrorCallback {
    void onCodecErrorCallback(Exception e);
}
