package com.solrelio.zong.net.socket.constant;

/**
 * 呼叫模式
 */

public enum CallMode {
    /**
     * Add new modes at the end so existing ordinal() values stay the same.
     */
    PhoneToPhone,//手机对手机
    PhoneToSLW,//手机对盛列微
    SLWToPhone,//盛列微对手机
    SLWMeeting//盛列微会议
}
