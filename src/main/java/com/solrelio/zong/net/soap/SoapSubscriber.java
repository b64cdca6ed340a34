/*
 * Base single observer for SOAP calls that reduces every error to one outcome. Timeouts and
 * refused connections become fixed messages for onFailure. Two specific server message texts post
 * a ReLoginEvent on RxBus instead of calling onFailure. Any other error passes its message, which
 * may be null, to onFailure.
 */
package com.solrelio.zong.net.soap;

import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;

import io.reactivex.observers.DisposableSingleObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public abstract class SoapSubscriber<T> extends DisposableSingleObserver<T> {

    @Override
    public abstract void onSuccess(T t);

    @Override
    public final void onError(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            onFailure("连接超时，请稍后重试");
        } else if (e instanceof ConnectException) {
            onFailure("无法连接服务器");
        } else if (e.getMessage() != null && e.getMessage().contains("您的账号在其他地方登录")) {
            RxBus.getDefault().post(new ReLoginEvent(e.getMessage()));
        } else if (e.getMessage() != null && e.getMessage().contains("未登录或连接超时")) {
            RxBus.getDefault().post(new ReLoginEvent(ReLoginEvent.MODE_SOAP_RELOGIN, e.getMessage()));
        } else {
            onFailure(e.getMessage());
        }
    }

    public abstract void onFailure(String msg);
}
