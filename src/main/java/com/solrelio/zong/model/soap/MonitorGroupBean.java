/*
 * Serializable monitor group record with its own ID and name, a ParentID and an OrderByID.
 */
package com.solrelio.zong.model.soap;

import java.io.Serializable;

public class MonitorGroupBean implements Serializable{

    public int ParentID;
    public int OrderByID;
    public int ID;
    public String Name;
}
