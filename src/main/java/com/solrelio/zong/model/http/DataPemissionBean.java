/*
 * Response whose items carry ids, per-platform content, URL and version fields, a user id and a
 * checked flag.
 */
package com.solrelio.zong.model.http;

import java.util.List;

public class DataPemissionBean {

    /**
     * Unlike most beans here, extra and items are private and are reached through the getters and
     * setters below.
     */
    private Object extra;
    private List<ItemsBean> items;

    public static class ItemsBean {

        public int id;
        public int pid;
        public String andcontent;
        public String andurl;
        public String andversion;
        public String iosurl;
        public String iosversion;
        public String ioscontent;
        public int userId;
        public String ids;
        /**
         * Selection state, which is false until set.
         */
        public boolean checked;

        /**
         * Fills only id, andcontent and andversion, so pid, the ios fields, userId and ids stay 0
         * or null. The class has no no-argument constructor.
         */
        public ItemsBean(int id, String andcontent, String andversion) {
            this.id = id;
            this.andcontent = andcontent;
            this.andversion = andversion;
        }
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

}
