/*
 * Enumerates terminal kinds, each holding an integer code: zero for unknown, and a distinct power
 * of two for each other kind.
 */
package com.solrelio.zong.net.socket.constant;

/**
 * 终端类型
 */

public enum TerminalType {


    Unknow(0),
    /**
     * 安卓手机
     */
    AndroidPhone(1),
    /**
     * 机顶盒
     */
    PCTV(4),
    /**
     * OCX
     */
    OCX(8),
    /**
     * 盛列微
     */
    SLW(16),
    /**
     * 模拟器
     */
    Simulate(128);

    public int value;

    TerminalType(int value) {
        this.value = value;
    }
}
