/*
 * Serializable response holding one ItemsBean with a lock flag, an end date string and a type
 * code, plus an untyped extra field.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class UseDateBean implements Serializable{

    public ItemsBean items;
    public Object extra;

    /**
     * The TYPE_* constants name the codes carried in ItemsBean.type; nothing here checks type
     * against them.
     */
    public static final int TYPE_NONE = 0;//无限制
    public static final int TYPE_NO_LIMIT = 1;//永久
    public static final int TYPE_WITHIN_LIMIT = 2;//未过期
    public static final int TYPE_OUT_OF_DATE = 3;//过期

    public static class ItemsBean implements Serializable{

        public int lock;
        public String endDate;
        public int type;

    }
}
