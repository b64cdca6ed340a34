/*
 * Generic response envelope holding an error code and message, an access token, a version that
 * defaults to 1, and a payload of type T; most HttpAPI calls return their beans wrapped in it.
 */
package com.solrelio.zong.net.http;

import java.io.Serializable;

/**
 * 网络返回数据的Bean,所有Bean结构需要和网络Bean格式一样
 */
public class BaseBean<T> implements Serializable {

    public int version = 1;

    public int errcode;
    public String errmsg;
    public String access_token;

    public T data;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseBean{");
        sb.append("errcode=").append(errcode);
        sb.append(", errmsg='").append(errmsg).append('\'');
        sb.append(", version=").append(version);
        sb.append(", access_token='").append(access_token).append('\'');
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
