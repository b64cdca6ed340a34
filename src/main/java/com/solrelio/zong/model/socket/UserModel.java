/*
 * Serializable, cloneable user or device record that combines account details, media server
 * connection, call state, live state and device binding. equals treats UserID alone as identity,
 * and clone gives a shallow copy whose String and Object fields are shared with the original.
 */
package com.solrelio.zong.model.socket;

import java.io.Serializable;

public class UserModel implements Serializable, Cloneable {
    public boolean checked;

    public int Terminal;//0 未知  1 ZUYA  2云镜 3监控 4手机终端 5车载终端 6智能点 11采集点 21GPS信息提供者 22网关 23格式化服务
    public String $id;
    public String Account;
    public String ActiveTime;
    public String AddTime;
    public boolean AllowAlarm;
    public boolean IsUnusuall;//True or False
    public String CardID;
    public String CardType;
    public String Company;
    public String Country;
    public String Deadline;
    public Object DeviceMode;
    public String DeviceNumber;
    public Object DeviceType;
    public String Duty;
    public String EMail;
    public String EntityKey;
    public Object Group;

    public int GroupID;
    public String IP;
    public boolean IsDel;
    public int IsEnable;
    public String LiveUserID;
    public String LiveStatus;
    public String LiveUserAccount;
    public String LiveUserName;
    public String LoginTime;
    public String MSToken;
    public long MediaServerID;//媒体服务器ID
    public Object Sys_Resources;
    public String MediaServerIP;//媒体服务器IP
    public String MediaServerPort;//媒体服务器端口
    public String Name;
    public Object Sys_DeviceBox;
    public String Office;//办公室电话
    public int OrgID;
    public String Password;
    public String Phone;
    public int CallUserID;
    public String CallUserName;
    public String CallUserAccount;
    public String TerminalDeviceSN;

    /**
     * CallStatus holds its 0 to 3 code as a String, so it has to be compared with string values
     * such as "3", not ints.
     */
    public String CallStatus;//呼叫状态 0：无呼叫，1 ：呼叫中，2 ： 被呼叫中（等待接听），3 ：通话中
    public String BindDeviceNumber;//停车场设备号/绑定设备号
    public String Remark;//当前位置
    public int RoleID;//0 超级管理员 1 直播管理员 2普通用户（值班员） 3 调度座席（领导）4 视频采集员
    public String Sex;//性别  男或者女
    public String ToKen;
    public int BoxUseType;


    public boolean IsDevice;
    public boolean SLWEnabled;
    public String Timeout;
    public boolean IsTimeout;
    public int UserID;
    public int LiveTime;//直播时长

    public int CallTime;//通话时长
    public boolean MSConnectStatus;//媒体服务器连接状态

    public int UserType;//6:执勤点

    @Override
    public UserModel clone() {
        UserModel o = null;
        try {
            // super.clone copies fields shallowly, so Object fields such as Group and DeviceMode
            // stay shared between the copies; because the class implements Cloneable, the catch
            // branch is not reached.
            o = (UserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public boolean IsOnLine;

    /**
     * Equality uses UserID only, so two records for the same user with different call or live
     * state count as equal in lookups such as List.indexOf or contains.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof UserModel) {
            return ((UserModel) obj).UserID == this.UserID;
        }
        return false;

    }
}
