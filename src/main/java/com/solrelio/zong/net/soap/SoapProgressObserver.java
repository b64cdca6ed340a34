/*
 * Receives a stream of ProgressModel updates and routes each one by its finished flag: finished
 * ones go to onSuccess, the rest to onProgress, which does nothing unless overridden. onError and
 * onNext are final, so subclasses only supply the callbacks.
 */
package com.solrelio.zong.net.soap;

import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public abstract class SoapProgressObserver extends DisposableObserver<ProgressModel> {

    @Override
    public final void onError(Throwable e) {
        // Type checks come first, so a timeout or refused connection gets a fixed message whatever
        // its text. The two login phrases post a ReLoginEvent instead of calling onFailure, the
        // second with MODE_SOAP_RELOGIN. Anything else passes on the raw message, which may be
        // null.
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

    @Override
    public final void onNext(@NonNull ProgressModel model) {
        if (model.finished) {
            onSuccess(model);
        } else {
            onProgress(model);
        }
    }

    public void onProgress(ProgressModel model) {
    }

    @Override
    public abstract void onComplete();

    public abstract void onFailure(String error);

    public abstract void onSuccess(ProgressModel model);

}
