/*
 * Base for a reply handler: it holds the request key it waits for, its timeout in seconds and the
 * timer handle that SocketCallbackManager arms and cancels, and it receives either the matching
 * response or a failure text.
 */
package com.solrelio.zong.net.socket;

import android.support.annotation.NonNull;

import io.reactivex.disposables.Disposable;

public abstract class SocketCallback {

    public int timeout = 30;
    String key;

    private Disposable mTimer;

    public void set(String key, int timeout) {
        this.key = key;
        this.timeout = timeout;
    }

    void setTimer(Disposable timer) {
        mTimer = timer;
    }

    void disposeTimer() {
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    public abstract void onSuccess(@NonNull PBSignal response);

    public abstract void onFailure(@NonNull String failure);

    @Override
    public String toString() {
        return "SocketCallback{" +
                "key='" + key + '\'' +
                '}';
    }
}
