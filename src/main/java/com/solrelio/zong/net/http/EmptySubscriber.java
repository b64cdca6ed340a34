/*
 * Subscriber whose onSuccess and onFailure overrides have empty bodies, so both the result and any
 * failure message are dropped.
 */
package com.solrelio.zong.net.http;

import io.reactivex.annotations.NonNull;

/**
 * 不关心业务返回的Subscriber
 *
 */
public class EmptySubscriber<T> extends ResponseSubscriber{

    @Override
    public void onSuccess(@NonNull Object o) {

    }

    @Override
    public void onFailure(String msg) {

    }
}
