/*
 * Serializable entry in a list of live streams: owner user, mode, source, channel number, title,
 * start time, duration and thumbnail.
 */
package com.solrelio.zong.model.socket;

import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.net.socket.constant.LiveSource;

import java.io.Serializable;

public class LiveListModel implements Serializable {
    /**
     * 来源用户
     */
    public int UserID;
    public String UserName;

    public String Account;
    /**
     * 直播模式
     */
    public LiveMode Mode;

    /**
     * 直播来源
     */
    public LiveSource LiveSource;

    /**
     * 流名称
     */
    public String ChannelNumber;

    /**
     * 直播的标题 用户编写 最多64个中文字
     */
    public String Title;

    /**
     * 直播开始的时间
     */
    public String StartTime;//"2016-03-11 13:38:00"

    /**
     * TimeSpan is an hours:minutes:seconds string, as in the sample, so durations need parsing
     * before they can be compared or added.
     */
    public String TimeSpan;//"02:21:00"

    public String Thumbnail;
}
