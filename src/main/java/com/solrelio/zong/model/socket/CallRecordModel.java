/*
 * Serializable live-room record linking a source and a target user id to a CallKey, with a Status
 * string.
 */
package com.solrelio.zong.model.socket;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Status is a plain String, so values other than STATUS_OPEN and STATUS_CLOSE are not rejected
 * when it is set.
 */
public class CallRecordModel implements Serializable {

    // 直播间打开
    public static final String STATUS_OPEN = "open";

    // 直播间关闭
    public static final String STATUS_CLOSE = "close";

    /**
     * 修改直播状态 open 直播打开 / close 直播关闭
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    /**
     * 邀请用户ID
     */
    public long SourceUserID;
    /**
     * 邀请用户被邀ID
     */
    public long TargetUserID;

    /**
     * 会话ID
     */
    public String CallKey;

    /**
     * 设置live状态
     */
    public String Status;
}
