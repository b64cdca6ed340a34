/*
 * Serializable list of watch entries, each with a status string, creation time, user name, user id
 * and avatar URL.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class WatchStatusBean implements Serializable {

    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable {

        public String status;
        public long create_time;
        public String name;
        public int userId;
        public String avatarUrl;
    }
}
