/*
 * Holds one request that WebSocketClientV2V serializes with GsonUtil and sends to the push server.
 * Both constructors fill MpName from the app-name resource and UserName and Userid from App's
 * current user bean, so a user must be set before any request is built. The two constructors
 * differ only in islock: the nine-argument form sets it, while the eight-argument form leaves it
 * null.
 */
package com.solrelio.zong.net.websocket;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;

import java.io.Serializable;

public class WebSocketRequest implements Serializable {
    /**
     * Boxed so that it can stay null when the eight-argument constructor is used.
     */
    public Integer islock;
    public String LinkID;
    public long DeviceId;
    public int MessageType;
    public String MpName;
    public String UserName;
    public String BoxNumber;
    public long Userid;
    public String videono;
    public String Order;
    public short videotype;


    public int SystemType;

    public WebSocketRequest(String linkId, long deviceId, int messageType, String boxNo,
                            String videono, String order, short videotype, int islock, int systemType) {
        super();
        this.LinkID = linkId;
        this.DeviceId = deviceId;
        this.MessageType = messageType;
        this.MpName = ResUtil.getString(R.string.app_name);
        // Reads App.getUserBean() twice, here and for Userid.
        this.UserName = App.getUserBean().name;
        this.BoxNumber = boxNo;
        this.Userid = App.getUserBean().id;
        this.videono = videono;
        this.Order = order;
        this.videotype = videotype;
        this.islock = islock;

        this.SystemType = systemType;
    }

    public WebSocketRequest(String linkId, long deviceId, int messageType, String boxNo,
                            String videono, String order, short videotype, int systemType) {
        super();
        this.LinkID = linkId;
        this.DeviceId = deviceId;
        this.MessageType = messageType;
        this.MpName = ResUtil.getString(R.string.app_name);
        this.UserName = App.getUserBean().name;
        this.BoxNumber = boxNo;
        this.Userid = App.getUserBean().id;
        this.videono = videono;
        this.Order = order;
        this.videotype = videotype;

        this.SystemType = systemType;
    }
}
