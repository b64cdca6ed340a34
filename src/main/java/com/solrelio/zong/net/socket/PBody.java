package com.solrelio.zong.net.socket;

/**
 * A packet body that turns itself into bytes and can be filled back from that same byte form.
 */
public interface PBody {
    /**
     * 获取Body
     *
     * @return body
     */
    byte[] getBytes();

    /**
     * 设置Body
     *
     * @param buffer data
     */
    void setBytes(byte[] buffer);
}
