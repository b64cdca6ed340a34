/*
 * Response model for one directory level: items are sub-units, which can nest through childs, and
 * extra holds the unit's people. The unit fields are read-only except childs, which a caller can
 * replace to attach a subtree loaded later. The person entries take account, userID and userName
 * from a second source, the online list. Both item types are Serializable, so they can pass
 * through Intents.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a unit in the department directory: sub-units in items, people in extra.
 */
public class NextConnectBean implements Serializable {

    private List<ItemsBean> items;
    private List<ExtraBean> extra;

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<ExtraBean> getExtra() {
        return extra;
    }

    /**
     * A unit. It travels in an Intent, hence Serializable.
     */
    public static class ItemsBean implements Serializable {

        private String id;
        private int level;
        private String name;
        private int num;
        private int isUse;
        private int isLast;
        /**
         * Same type as the parent, so units can nest to any depth; null when the response leaves
         * the field out.
         */
        private List<ItemsBean> childs;

        public String getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        /**
         * Number of people in the unit.
         */
        public int getNum() {
            return num;
        }

        public int getIsUse() {
            return isUse;
        }

        /**
         * 1 for a last-level unit.
         */
        public int getIsLast() {
            return isLast;
        }

        public List<ItemsBean> getChilds() {
            return childs;
        }

        public void setChilds(List<ItemsBean> childs) {
            this.childs = childs;
        }
    }

    /**
     * A person. userID and userName are filled from the online list; userID 0 means offline.
     */
    public static class ExtraBean implements Serializable {

        private int id;
        private String name;
        private String dept;
        private String job;
        private String avatarUrl;
        private String account;
        private int userID;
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
         * Setters exist only for account, userID and userName, the fields filled from the online
         * list.
         */
        public void setAccount(String account) {
            this.account = account;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
