/*
 * Response model with the IP and two ports of one server as public fields; getItems may return
 * null.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

/**
 * The Tanggula server allocated to a user; items is a single object, null when none is.
 */
public class TangDetailBean implements Serializable {

    private ItemsBean items;

    public ItemsBean getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {

        public String tangIp;
        public int tangPort;
        public int streamPort;
    }
}
