/*
 * Holds pending reply callbacks keyed by a request key, each guarded by an RxJava timer that runs
 * for its timeout in seconds. A reply passed to callback takes out the first entry with a matching
 * key, stops its timer and runs success or failure through App.post. If the timer fires first, it
 * drops the entry and reports a failure instead, so a reply that arrives later finds nothing and
 * is ignored.
 */
package SLW.Android.MediaServerSocket;

import com.qiao.util.TextUtil;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.socket.PBSignal;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallbackPool {

    // Senders, the native reply thread and the timeout timers all use it: walks hold its lock.
    private final List<SocketCallback> mSocketCallbacks;

    public CallbackPool() {
        mSocketCallbacks = Collections.synchronizedList(new ArrayList<>());
    }

    public void add(SocketCallback socketCallback) {
        if (socketCallback == null) return;
        // The timer is attached before the entry is listed. On expiry it removes the entry and
        // reports a timeout failure on the timer's own thread, not through App.post.
        socketCallback.setTimer(Observable
                .timer(socketCallback.timeout, TimeUnit.SECONDS)
                .subscribe(x -> {
                    mSocketCallbacks.remove(socketCallback);
                    socketCallback.onFailure("连接超时，请检查网络连接");
                }));
        mSocketCallbacks.add(socketCallback);
    }

    /**
     * Removes only the first entry with this key, and cancels its timeout.
     */
    public void remove(String key) {
        synchronized (mSocketCallbacks) {
            Iterator<SocketCallback> iterator = mSocketCallbacks
                    .iterator();
            while (iterator.hasNext()) {
                SocketCallback callback = iterator.next();
                if (TextUtil.equals(callback.key, key)) {
                    callback.disposeTimer();
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Removes and returns the first entry whose key matches, or null if there is none. Unlike
     * remove, it leaves the timer running, so the caller must dispose it.
     */
    public SocketCallback get(String key) {
        synchronized (mSocketCallbacks) {
            Iterator<SocketCallback> iterator = mSocketCallbacks
                    .iterator();
            while (iterator.hasNext()) {
                SocketCallback callback = iterator.next();
                if (TextUtil.equals(callback.key, key)) {
                    iterator.remove();
                    return callback;
                }
            }
        }
        return null;
    }

    public void callback(PBSignal pbSignal) {
        SocketCallback callback = get(pbSignal.Key);
        if (callback == null) return;
        callback.disposeTimer();
        if (pbSignal.Result) App.post(() -> callback.onSuccess(pbSignal));
        else App.post(() -> callback.onFailure(pbSignal.Message));
    }
}
