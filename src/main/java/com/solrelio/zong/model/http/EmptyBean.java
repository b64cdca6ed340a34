/*
 * Result carrying an error code and message, a version and an access token, all of them set by the
 * single constructor.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class EmptyBean implements Serializable {

    public int errcode;
    public String errmsg;
    public int version = 1;
    public String access_token;

    public  EmptyBean(int errcode, String errmsg, int version, String access_token) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.version = version;
        this.access_token = access_token;
    }
}
