/*
 * Banner detail holding a name, remark text and a ts string.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class BannerDetailBean implements Serializable {

    public String name;
    public String remark;
    public String ts;
}
