/*
 * Response listing per-user authorization entries whose auth text is compared against the AUTH_YES
 * constant.
 */
package com.solrelio.zong.model.http;

import com.qiao.util.TextUtil;

import java.io.Serializable;
import java.util.List;

public class AuthorizeBean implements Serializable {

    public static final String AUTH_YES = "yes";
    public static final String AUTH_NO = "no";

    public Object extra;

    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable {

        public String auth;
        public String userId;

        /**
         * True only when auth matches AUTH_YES exactly; no, or any other text, gives false.
         */
        public boolean yes() {
            return TextUtil.equals(AUTH_YES, auth);
        }
    }
}
