/*
 * Base for reply handlers: a sender tags it with a key and timeout via set, attaches a timer
 * Disposable, and later completes it through onSuccess or onFailure, cancelling the timer with
 * disposeTimer.
 */
package SLW.Android.MediaServerSocket;

import android.support.annotation.NonNull;

import com.solrelio.zong.net.socket.PBSignal;

import io.reactivex.disposables.Disposable;

public abstract class SocketCallback {
    /**
     * Default used when set is never called; the unit depends on the code that reads it.
     */
    int timeout = 30;
    String key;
    private Disposable mTimer;

    public void set(String key, int timeout) {
        this.key = key;
        this.timeout = timeout;
    }

    public void setTimer(Disposable timer) {
        mTimer = timer;
    }

    public void disposeTimer() {
        // Safe to call repeatedly: the field is cleared after disposal, so later calls do nothing.
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    public abstract void onSuccess(@NonNull PBSignal result);

    public abstract void onFailure(@NonNull String result);

    @Override
    public String toString() {
        return "SocketCallback{" +
                "key='" + key + '\'' +
                '}';
    }
}
