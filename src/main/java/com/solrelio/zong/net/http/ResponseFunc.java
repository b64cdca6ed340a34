/*
 * Used as a map step on BaseBean responses, turning an error envelope into a failed stream and a
 * successful one into its payload.
 */
package com.solrelio.zong.net.http;

import com.solrelio.zong.model.http.EmptyBean;

import io.reactivex.functions.Function;

/**
 * Unwraps the BaseBean envelope: errcode 0 gives data, any other code fails with a
 * ResponseException carrying errcode and errmsg. An answer without data (the EmptyBean calls) is
 * turned into an EmptyBean built from the envelope, since a Single cannot emit null.
 */
class ResponseFunc<T> implements Function<BaseBean<T>, T> {

    @SuppressWarnings("unchecked")
    @Override
    public T apply(BaseBean<T> bean) throws Exception {
        if (bean.errcode != ResponseException.CODE_SUCCESS) {
            throw new ResponseException(bean.errcode, bean.errmsg);
        }
        if (bean.data == null) {
            // The EmptyBean copies the envelope's errcode, errmsg, version and access_token, so
            // these stay reachable when there is no data.
            return (T) new EmptyBean(bean.errcode, bean.errmsg, bean.version, bean.access_token);
        }
        return bean.data;
    }
}
