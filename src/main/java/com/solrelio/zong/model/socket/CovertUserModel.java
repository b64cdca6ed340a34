/*
 * Serializable, cloneable user reference whose identity is UserID alone. equals and hashCode both
 * ignore Account and Name, so two models with the same id match in sets and maps even when their
 * names differ.
 */
package com.solrelio.zong.model.socket;

import java.io.Serializable;

public class CovertUserModel implements Serializable, Cloneable {

    /**
     * 用户码
     */
    public int UserID;

    /**
     * 账号
     */
    public String Account;

    /**
     * 姓名
     */
    public String Name;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CovertUserModel) {
            return ((CovertUserModel) obj).UserID == this.UserID;
        }
        return false;
    }

    /**
     * From UserID alone, as equals compares, so equal models hash alike.
     */
    @Override
    public int hashCode() {
        return UserID;
    }

    @Override
    public CovertUserModel clone() {
        CovertUserModel o = null;
        try {
            // super.clone makes a shallow field copy; because the class implements Cloneable,
            // Object.clone does not throw here.
            o = (CovertUserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
