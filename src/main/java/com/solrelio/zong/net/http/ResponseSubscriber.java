/*
 * Base class for single-value request callbacks: subclasses get onSuccess with the value and
 * onFailure with a text to show, while onError is final and sorts the throwable into one of four
 * cases. A relogin code goes to the app-wide RxBus instead of to the subscriber.
 */
package com.solrelio.zong.net.http;

import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableSingleObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Maps errors to user messages, as SoapSubscriber does. A ResponseException with CODE_RELOGIN
 * posts a ReLoginEvent instead, and onFailure is not called for it.
 */
public abstract class ResponseSubscriber<T> extends DisposableSingleObserver<T> {

    @Override
    public abstract void onSuccess(@NonNull T t);

    @Override
    public final void onError(Throwable e) {
        // Checked first, so a relogin answer never reaches onFailure; the event carries the
        // server's message.
        if (e instanceof ResponseException && ((ResponseException) e).code == ResponseException.CODE_RELOGIN) {
            RxBus.getDefault().post(new ReLoginEvent(e.getMessage()));
        } else if (e instanceof SocketTimeoutException) {
            onFailure("连接超时，请稍后重试");
        } else if (e instanceof ConnectException) {
            onFailure("无法连接服务器");
        } else {
            onFailure(e.getMessage());
        }
    }

    public abstract void onFailure(String msg);
}
