package com.solrelio.zong.model.soap;

import java.io.Serializable;

public class AlarmBean implements Serializable {

    /**
     * AlarmType and Status are strings, so compare them with "1" and similar values, not ints.
     * TerminalType is an int.
     */
    public String AlarmID;

    //告警类型 1 一键报警  2 预设告警
    public String AlarmType;

    //智能云镜、监控设备或者手机端的APPID
    public String TerminalSN;

    //终端类型 0 未知  1 视屏采集设备 2 手机终端  3 车载终端
    public int TerminalType;

    //纬度
    public double Latitude;

    //经度
    public double Longitude;

    //执勤点编号
    public String SLWNumber;

    //SLW发起告警前选择的接收报警信息的用户ID列表(云台控制端)
    public String SelectUserIDList;

    //告警状态（0 新建 1 待处理 2 未处理（拒绝）3 处理中 4 已处理
    public String Status;

    public int UserID;

}
