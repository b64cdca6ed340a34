/*
 * Serializable group or member entry identified by ID, with a display name, the IsUser kind code,
 * an online flag and a number.
 */
package com.solrelio.zong.model.soap;

import java.io.Serializable;

public class GroupBean implements Serializable {


    /**
     * Leaves isOnline false and number 0, the Java defaults; the longer constructors set them.
     */
    public GroupBean(int ID, int IsUser, String name) {
        this.ID = ID;
        this.IsUser = IsUser;
        this.Name = name;
    }



    public int number;

    public int ID;

    /**
     * 是否是用户 0否,
     * 1真实用户,
     * 2平台用户
     */
    public int IsUser;

    public String Name;

    public boolean isOnline;

    public GroupBean(int ID, int IsUser, String name, boolean isOnline) {
        this.ID = ID;
        this.IsUser = IsUser;
        this.Name = name;
        this.isOnline = isOnline;
    }

    public GroupBean(int ID, int number, int IsUser, String name, boolean isOnline) {
        this.number = number;
        this.ID = ID;
        this.IsUser = IsUser;
        this.Name = name;
        this.isOnline = isOnline;
    }
}
