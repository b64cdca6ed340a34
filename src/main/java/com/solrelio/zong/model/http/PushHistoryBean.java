/*
 * Response listing push history entries, each identified by its terminal text.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class PushHistoryBean implements Serializable {

    public Object extra;

    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable {

        public String terminal;

        public ItemsBean(String terminal) {
            this.terminal = terminal;
        }

        /**
         * Equal only for the exact same class and equal terminal strings. Two null terminals also
         * count as equal, but a null and a non-null do not.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ItemsBean itemsBean = (ItemsBean) o;

            return terminal != null ? terminal.equals(itemsBean.terminal) : itemsBean.terminal == null;
        }
    }
}
