/*
 * Response model for one organisation level. Each item extends SelectBean and adds an id, a short
 * and a full name, a depth and a leaf flag, all read through getters; level and isLast place the
 * item in the tree.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * One level of the organisation tree, reached through getters.
 */
public class OrganiziationBean implements Serializable {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean extends SelectBean {

        private String id;
        private String name;
        private String fullName;
        private int level;
        private int isLast;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFullName() {
            return fullName;
        }

        public int getLevel() {
            return level;
        }

        /**
         * 1 for a leaf, which has no sub-organisations.
         */
        public int getIsLast() {
            return isLast;
        }
    }
}
