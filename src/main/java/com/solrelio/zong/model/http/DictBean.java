/*
 * Dictionary response of name and value pairs whose items can be sorted by value.
 */
package com.solrelio.zong.model.http;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class DictBean implements Serializable {

    public Object extra;

    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable, Comparable<ItemsBean> {

        public String name;
        public int value;

        @Override
        public int compareTo(@NonNull ItemsBean o) {
            // Orders by value ascending. For values 3 and 7 the result is 3 - 7 = -4, so the item
            // with 3 sorts first.
            return this.value - o.value;
        }
    }
}
