package com.solrelio.zong.model.socket;

import com.solrelio.zong.net.socket.constant.TerminalType;

import java.io.Serializable;

/**
 * 登录参数 json格式
 */
public class LoginModel implements Serializable {
    //登录成功为1
    public int UserID;

    /**
     * 用户账号
     */
    public String Account;
    /**
     * 终端姓名
     */
    public String Name;

    /**
     * IOS UUID
     */
    public String Password;
    /**
     * Terminal is a plain int kept apart from the enum-typed TerminalType field below.
     */
    public int Terminal;// 4 Android  5 IOS
    public com.solrelio.zong.net.socket.constant.TerminalType TerminalType;//1 PC端  2 云镜 3 监控  4 手机终端 5 车载终端  11 采集点  21 GPS信息提供者  0 未知;
    public String BindDeviceNumber;//停车场设备号/绑定设备号
    public String ToKen;//HttpToKen
    /**
     * Every new instance starts with Relogin set to true.
     */
    public boolean Relogin = true;//True
}
