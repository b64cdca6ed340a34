package com.solrelio.zong.model.soap;

import java.io.Serializable;

/**
 * The Support flags are ints, so test them with == 1, not as booleans.
 */
public class MonitorBean implements Serializable{

    public String Name;//设备名称
    public String Url;//摄像头推流地址
    public int CameraType;//摄像头类型
    public int OnLineState;//设备状态
    public int ID;
    public int HasRecordVideo;//1 已经选择录制视频
    public int SupportTalk ;//是否支持语音对讲  1 是 0 否
    public int SupportAudio;//采集终端是否支持上传音频 1 是 0 否
    public int SupportCloud;//采集终端是否支持上传云镜指令 1 是 0 否
}
