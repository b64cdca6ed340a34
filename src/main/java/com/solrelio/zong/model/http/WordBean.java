/*
 * Serializable list of text entries, each carrying content, author name and avatar, creation time
 * and id, plus an untyped extra field.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class WordBean implements Serializable{

    public Object extra;
    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable{

        public String content;
        public String avatarUrl;
        public long create_time;
        public int id;
        public String name;
    }
}
