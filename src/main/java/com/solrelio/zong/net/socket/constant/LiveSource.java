/*
 * Names the two sources a front-end live stream can come from.
 */
package com.solrelio.zong.net.socket.constant;

import java.io.Serializable;

/**
 * 前端直播来源
 */

public enum LiveSource implements Serializable {
    Phone,//手机
    SLWDevice//盛列微设备
}
