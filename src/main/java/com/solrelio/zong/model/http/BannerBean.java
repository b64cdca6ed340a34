/*
 * Banner entry made of an image URL and a numeric id.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class BannerBean implements Serializable {

    public String picture_url;
    public int id;
}
