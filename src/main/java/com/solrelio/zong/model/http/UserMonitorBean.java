/*
 * Serializable record of one monitor device as listed for a user, with position, status codes,
 * storage mode and selection flags.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class UserMonitorBean implements Serializable {

    public String monitorDigest;
    public int monitorId;
    public int PTZ_Available;
    public String monitorName;
    public String monitorSLWno;
    public int monitorStauts;

    public double Latitude;
    public double Longitude;

    public boolean selectStatus;

    public int groupId;

    /**
     * checked is transient, so Java serialization drops it and a deserialized copy starts with
     * false.
     */
    public transient boolean checked;

    public String SN;//唯一设备号

    //采集状态 0 表示未开始采集，1 表示已开始采集
    public int CollectStatus;

    public String Message;

    //存储状态  0表示不存储，1表示存储在平台，2表示存储在本地，3表示同时存储在平台和本地，4存储在共享平台
    public int SaveStatus;


    public final static int MONITOR_STATUS_OFFLINE = 0;    //设备离线状态
}
