/*
 * Empty serializable base class that ProvinceBean.ItemsBean extends.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class SelectBean implements Serializable {
}
