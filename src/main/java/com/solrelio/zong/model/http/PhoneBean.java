/*
 * Response model for a phone-number lookup that gives only the matching user's account; check
 * getItems for null before reading it.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

/**
 * The user owning a phone number; items is a single object, null when nobody has the number.
 */
public class PhoneBean implements Serializable {

    private ItemsBean items;

    public ItemsBean getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {

        private String account;

        public String getAccount() {
            return account;
        }
    }
}
