/*
 * Response holding favorite names, each paired with a checked flag, plus an untyped extra.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class AdminFavoriteBean implements Serializable {

    public Object extra;
    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable {

        public boolean checked;
        public String favoriteName;
    }
}
