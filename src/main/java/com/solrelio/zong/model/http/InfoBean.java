/*
 * Response that wraps a single UserBean.ItemsBean in items rather than a list.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class InfoBean implements Serializable {

    public Object extra;
    public UserBean.ItemsBean items;

}
