package com.solrelio.zong.model.soap;

import java.io.Serializable;

/**
 * The codes do not follow call direction: 0 outgoing, 1 incoming, 2 incoming missed, 3 outgoing
 * missed.
 */
public class CallRecordBean implements Serializable {

    /**
     * 被呼
     */
    public static final int STATUS_IN = 1;

    /**
     * 被呼未接
     */
    public static final int STATUS_IN_MISSED = 2;

    /**
     * 主呼
     */
    public static final int STATUS_OUT = 0;

    /**
     * 主呼未接
     */
    public static final int STATUS_OUT_MISSED = 3;


    /**
     * 被呼 未接 主呼
     */
    public int status;

    /**
     * 呼叫列表显示：“被呼”，“被呼未接”，“主呼”展示逻辑为：
     * <p>
     * <p>
     * <p>
     * 1，	呼叫接听：
     * <p>
     * 被呼显示流程为：那么就是谁接听，呼叫列表就显示“被呼”，		ZuoYeController>ReceiveCall（stat=1）
     * <p>
     * 主呼显示流程为：我接听来电用户，呼叫列表就显示“主呼”。		NewCallActivity->startDevice:onClick
     * <p>
     * 2，呼叫未接：
     * <p>
     * 被呼未接显示流程为：视频来电未接听，Reh服务器发送onCallStop状态停止监听，呼叫列表显示“被呼未接”。		ZuoYeController>CallStop（stat=1）
     * <p>
     * 主呼未接显示流程为：我呼叫来电用户未接听，Reh服务器发送onCallStop状态停止监听，呼叫列表显示“主呼未接”		ZuoYeController>CallStop
     */
    public CallRecordBean(String account, String name, int userId, int status, long timestamp) {
        // Values are stored as given; status is not checked against the four STATUS_ codes.
        this.account = account;
        this.name = name;
        this.userId = userId;
        this.status = status;
        this.timestamp = timestamp;
    }

    /**
     * 被呼方账号
     */
    public String account;

    /**
     * 被呼方昵称
     */
    public String name;

    /**
     * 用于创建chater FullUserModel，用于获取设备在线状态
     */
    public int userId;

    public long timestamp;
}
