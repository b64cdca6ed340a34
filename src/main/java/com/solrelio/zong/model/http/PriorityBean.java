/*
 * Holds a priority mode in items and switches it between its two values.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class PriorityBean implements Serializable {

    public Object extra;

    /**
     * 0：时间优先；1：区域优先.
     */
    public int items;

    public static final int PRIORITY_AREA = 1;

    public boolean isAreaPriority() {
        return items == PRIORITY_AREA;
    }

    /**
     * Sets items to 0 when it equals PRIORITY_AREA and to PRIORITY_AREA otherwise, then returns
     * the new mode. So 0 becomes 1 and returns true, 1 becomes 0 and returns false, and any other
     * value becomes 1.
     */
    public boolean toggle() {
        items = items == PRIORITY_AREA ? 0 : PRIORITY_AREA;
        return isAreaPriority();
    }
}
