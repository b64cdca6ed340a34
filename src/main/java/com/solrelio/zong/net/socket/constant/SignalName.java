package com.solrelio.zong.net.socket.constant;

/**
 * 信令名称
 */

public interface SignalName {
    /**
     * Each value is the exact signal string, so matching relies on the spelling.
     */
    String Relogin = "Relogin";//重新登录

    String Login = "Login";//请求登录
    String OnLineList = "OnLineList";//在线列表更新
    String CallRequest = "CallRequest";//呼叫请求
    String CallReady = "CallReady";//双方准备就绪
    String CallCancel = "CallCancel";//呼叫取消
    String CallClosure = "CallClosure";//关闭通话
    String RequestOnline = "RequestOnline";//请求上线
    String LiveList = "LiveList";//直播列表
    String LivePlayRequest = "LivePlayRequest";//请求观看直播
    String LivePlayStart = "LivePlayStart";//开始观看直播
    String LivePlayStop = "LivePlayStop";//停止观看直播
    String LivePublishStart = "LivePublishStart";//开始直播
    String LivePublishMessage = "LivePublishMessage";//直播状态信息
    String LivePublishThumbnail = "LivePublishThumbnail";//缩略图
    String LivePublishBindSLWChannelNumber = "LivePublishBindSLWChannelNumber";//直播绑定通道号
    String LivePublishError = "LivePublishError";//直播状态错误
    String LivePublishStop = "LivePublishStop";//停止直播

    String InitCodecParams = "InitCodecParams";//初始化编码参数

    String Timeout = "Timeout";//超时/状态未同步

    String VODStreamInfo = "VODStreamInfo";//流信息

    String MediaStreamMode = "MediaStreamMode";//视频流/磁盘文件模式

    String RaiseHandsSpeak = "RaiseHandsSpeak";//举手发言

    /**
     * Unlike the other values this one is lowercase, and the string must stay "heart".
     */
    String Heart = "heart";//心跳

    String IPTVOpen = "IPTVOpen";//IPTV请求回看/直播
    String IPTVClose = "IPTVClose";//IPTV关闭回看/直播
    String CallRecord = "CallRecord";//盛列微间录像

    String VODOpen = "VODOpen";//启动回放视频
    String VODControl = "VODControl";//回放控制
    String VODClose = "VODClose";//关闭回放
    String VODEnd = "VODEnd";//回放结束
}
