/*
 * Response listing provinces as user-shaped records whose fields are mostly untyped.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class ProvinceBean implements Serializable {

    public Object extra;

    public List<ItemsBean> items;

    public static class ItemsBean extends SelectBean {

        public int id;
        /**
         * These fields are declared as Object, so each accepts any value type, and callers must
         * check or cast before using one.
         */
        public Object name;
        public Object account;
        public Object password;
        public Object phone;
        public Object ids;
        public Object province;
        public Object searchText;
        public Object verifyCode;
        public Object city;
        public Object county;
        public Object message;
        public Object idNum;
        public Object job;
        public Object avatarUrl;
        public Object status;
        public Object adminName;
        public Object adminPhone;
        public Object role;
        public Object linkPeople;
        public Object dept;
        public Object mediaIp;
        public Object mediaPort;
        public Object app_token;
        public Object watch;
        public int pageNum;
        public int pageSize;
        public Object cityName;
        /**
         * One of the few typed fields, read as a String.
         */
        public String provinceName;
        public Object countyName;

        /**
         * Items are equal when their ids match, whatever the other fields hold, so list methods
         * such as contains and indexOf find an item by id alone. A null or non-ItemsBean argument
         * gives false.
         */
        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof ItemsBean
                    && ((ItemsBean) obj).id == id;
        }
    }
}
