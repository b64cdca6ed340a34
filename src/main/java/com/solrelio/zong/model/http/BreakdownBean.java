/*
 * Fault record tied to a monitor and group, with fault type and description, resolve time, and who
 * recorded it and why.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class BreakdownBean implements Serializable {

    public int LevelCode;
    public int Id;
    public String Name;

    public int Type;
    public int Groupid;
    public String GroupName;

    public int Monitorid;
    public int FaultType;
    public String FaultDescribe;
    public String ResolveTime;

    public String RecordUserName;
    public String RecorduserPhone;
    public String RecordDatetime;
    public String RecordReason;
    public int EventType;

    /**
     * Sets only the monitor and group ids; every other field keeps its Java default (0 or null)
     * until it is assigned.
     */
    public BreakdownBean(int monitorId, int groupId) {
        Monitorid = monitorId;
        Groupid = groupId;
    }
}
