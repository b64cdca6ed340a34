/*
 * Response listing stream servers, each with an ip, ports, place and contact details, and a STATUS
 * value.
 */
package com.solrelio.zong.model.http;

import com.qiao.util.TextUtil;

import java.io.Serializable;
import java.util.List;

public class ServerBean implements Serializable {

    public static final int STATUS_CHECKED = 1;
    public static final int STATUS_UNCHECKED = 0;

    public Object extra;

    public List<ItemsBean> items;

    public static class ItemsBean {

        public int id;
        public String streamIp;
        public String streamPort;
        public String messagePort;
        public int STATUS;

        /**
         * Sets only the port and ip, which are the two fields equals compares, so such an item
         * matches any item with the same address.
         */
        public ItemsBean(String streamPort, String streamIp) {
            this.streamPort = streamPort;
            this.streamIp = streamIp;
        }

        public String personPhone;

        public String place;

        public String person;

        public String placeId;

        /**
         * Matches on streamIp and streamPort through TextUtil.equals and ignores id, STATUS, place
         * and contacts, so two entries for the same address are equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof ItemsBean
                    && TextUtil.equals(((ItemsBean) obj).streamIp, streamIp)
                    && TextUtil.equals(((ItemsBean) obj).streamPort, streamPort);
        }
    }
}
