/*
 * Single-entry form of WatchStatusBean that reuses its ItemsBean, plus an untyped extra field.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class WatchStatusOneBean implements Serializable{

    public WatchStatusBean.ItemsBean items;
    public Object extra;

}
