package com.solrelio.zong.model.socket;

import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.TerminalType;

import java.io.Serializable;

/**
 * 1、ATerminalType、ATerminalType用于标识消息的来源
 * 2、如mCall为传入值，则CallMode无需传入，但如是传出值，则需要传入CallMode
 */
public class CallModel implements Serializable{
    //call_key
    public String CallKey;

    //请求主呼方
    public int AUserID;
    public String AAccount;//当前主呼ACCOUNT
    public String AName;

    //防止重复登录顶设备
    public TerminalType ATerminalType;
    /**
     * A fields describe the calling side and B fields the called side, and each side has its own
     * terminal type.
     */
    public TerminalType BTerminalType;

    //被请求方
    public int BUserID;
    public String BAccount;

    public String BName;

    /**
     * 当前呼叫类型
     * 呼叫：Normal
     * 有无音视频会议：Video
     * 有无SLW：SLW
     */
    public CallMode CallMode;
    /**
     * 是否接受通话请求 (1=接受呼叫)
     */
    public boolean IsAccept;
    /**
     * 视频编码
     * [mag:] 视频数据格式为flv，来自摄像机等音视频源
     * [kit:] 视频数据格式为H264 AAC
     * [reh:] 视频数据格式为h264 是会议的一路子码流
     * [rea:] 音频数据格式为aac 是会议的一路子码流
     */
    public String MediaStreamMode;
    public String ChannelNumber;
    /**
     * 默认30
     */
    public int Timeout = 30;

    public String Msg;
}
