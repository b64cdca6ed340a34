/*
 * Holds one page of terminals as a list of items whose id, name, terminal number and create value
 * are plain strings; getItems is the only accessor.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's own terminals.
 */
public class TerminalListBean implements Serializable {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {

        public String id;
        public String name;
        public String terminalNo;
        public String create;
    }
}
