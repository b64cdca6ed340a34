/*
 * Parsed form of a push-server message. WebSocketClientV2V reads only Order, ErrorCode, LinkID and
 * Message; the other fields just hold parsed values.
 */
package com.solrelio.zong.net.websocket;

import java.io.Serializable;

public class WebSocketResponse implements Serializable {
    public String LinkID;
    public String DateTime;
    public String Order;
    public int ErrorCode;
    public String Message;
    public String groupid;
    public String BindBoxNumber;
    public String WallBoxs;
    public int DataValue;
    public int errorCodeDesc;
    public String savefile;
    public int liveboxnum;
    public int monitorId;
    public int cameraID;
    public int Userid;
    public int streamState;

    public String SlwBoxNo;
}
