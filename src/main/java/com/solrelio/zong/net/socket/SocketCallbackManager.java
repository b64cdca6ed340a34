/*
 * Tracks the callbacks waiting for a reply, each keyed by its request Key and guarded by a timeout
 * timer. add arms the timer, which reports a timeout failure on the main thread and drops the
 * callback. callback takes the entry matching an incoming signal's Key, cancels its timer and
 * posts success or failure. remove and clear drop entries and cancel timers without notifying the
 * callbacks.
 */
package com.solrelio.zong.net.socket;

import android.support.annotation.Nullable;

import com.qiao.util.TextUtil;
import com.solrelio.zong.global.App;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocketCallbackManager {

    // Senders, the receive thread and the timeout timers all use it: walks hold its lock.
    private final List<SocketCallback> mSocketCallbacks = Collections.synchronizedList(new ArrayList<>());

    void add(SocketCallback socketCallback) {
        // The timer length is the callback's timeout in seconds, so key and timeout should be set
        // through set before add.
        socketCallback.setTimer(Observable.timer(socketCallback.timeout, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    socketCallback.onFailure("连接超时，请稍后重试");
                    mSocketCallbacks.remove(socketCallback);
                }));
        mSocketCallbacks.add(socketCallback);
    }

    void remove(String key) {
        synchronized (mSocketCallbacks) {
            Iterator<SocketCallback> socketCallbackIterator = mSocketCallbacks.iterator();
            while (socketCallbackIterator.hasNext()) {
                SocketCallback socketCallback = socketCallbackIterator.next();
                if (TextUtil.equals(socketCallback.key, key)) {
                    socketCallback.disposeTimer();
                    socketCallbackIterator.remove();
                    // Stops at the first match, so only one callback with a given key is removed.
                    break;
                }
            }
        }
    }

    void clear() {
        synchronized (mSocketCallbacks) {
            Iterator<SocketCallback> socketCallbackIterator = mSocketCallbacks.iterator();
            while (socketCallbackIterator.hasNext()) {
                SocketCallback socketCallback = socketCallbackIterator.next();
                // Cancelled callbacks get no onFailure call.
                socketCallback.disposeTimer();
                socketCallbackIterator.remove();
            }
        }
    }

    SocketCallbackManager() {
    }

    @Nullable
    private SocketCallback get(String key) {
        synchronized (mSocketCallbacks) {
            Iterator<SocketCallback> socketCallbackIterator = mSocketCallbacks.iterator();
            while (socketCallbackIterator.hasNext()) {
                SocketCallback socketCallback = socketCallbackIterator.next();
                if (TextUtil.equals(socketCallback.key, key)) {
                    // Removing on lookup means a second response with the same key finds nothing.
                    socketCallbackIterator.remove();
                    return socketCallback;
                }
            }
        }
        return null;
    }

    void callback(PBSignal signal) {
        SocketCallback socketCallback = get(signal.Key);
        if (socketCallback != null) {
            socketCallback.disposeTimer();
            // Result picks the branch, and a false result passes the signal's Message as the
            // failure text.
            if (signal.Result) {
                App.post(() -> socketCallback.onSuccess(signal));
            } else {
                App.post(() -> socketCallback.onFailure(signal.Message));
            }
        }
    }
}
