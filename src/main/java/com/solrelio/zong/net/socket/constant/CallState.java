/*
 * Enumerates call states, from unknown and idle through requesting, answering, busy and closing.
 */
package com.solrelio.zong.net.socket.constant;

/**
 * 呼叫状态
 */
public enum CallState {
    UNKNOWN,
    IDLE,
    REQUESTING,
    ANSWERING,
    BUSY,
    CLOSING
}
