/*
 * Response model for a contact list, with a nested item type per contact. The fields are private
 * with getters only, so the values come from deserialization and the app only reads them. Both
 * levels are Serializable, so the list can travel in an Intent or Bundle.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * Contact details of the online users sent to getLinkDetailList, reached through getters.
 */
public class CovertBean implements Serializable {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {

        private int id;
        private String name;
        private String dept;
        private String job;
        private String avatarUrl;
        private String account;
        /**
         * Separate from id, which is the contact record's own number.
         */
        private int userId;
        private String userName;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDept() {
            return dept;
        }

        public String getJob() {
            return job;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getAccount() {
            return account;
        }

        /**
         * The online user's id; 0 means offline.
         */
        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
