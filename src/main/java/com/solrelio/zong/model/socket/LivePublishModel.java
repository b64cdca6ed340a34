package com.solrelio.zong.model.socket;

import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.net.socket.constant.LiveSource;

import java.io.Serializable;

/**
 * RecordToSLW and RecordToHLW are boxed, so null is distinct from false, and unboxing a null
 * throws NullPointerException.
 */
public class LivePublishModel implements Serializable{

    public LiveMode Mode;

    public LiveSource Source;

    /**
     * 直播来源的流名称, 如果不是 app_pro模式,笔记本直播时为笔记本的音视频媒体到 Reh里的唯一识别号
     */
    public String ChannelNumber;

    /**
     * 打开后 对直播源进行录制，如果直播源中已经使用了录制方案，则该方案自动 失效
     */
    public Boolean RecordToSLW;

    /**
     * 打开后自动进入下一次会议， 且接着上次录制，直至调用 RecordFinish 停止录制
     */
    public Boolean RecordToHLW;

}
