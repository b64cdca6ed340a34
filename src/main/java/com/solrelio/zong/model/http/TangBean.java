/*
 * Response model listing servers. Each item gives a server's id, name, IP, two ports and a state,
 * as public fields read directly.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * The Tanggula servers a user can be given; state 1 marks the one currently allocated.
 */
public class TangBean implements Serializable {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {

        public String id;
        public String name;
        public String tangIp;
        public int tangPort;
        public int streamPort;
        public int state;
    }
}
