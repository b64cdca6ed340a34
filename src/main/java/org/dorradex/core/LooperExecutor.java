/*
 * An Executor backed by one dedicated thread that runs a Looper. requestStart must be called
 * before execute does anything: it starts the thread and blocks until run has created the Handler,
 * which is handed over under the mLooperStarted lock. Tasks run through the Handler's queue in
 * posting order, and requestStop queues a quit behind them.
 */
package org.dorradex.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A thread with its own Looper that runs the posted tasks one by one, in order.
 */
public class LooperExecutor extends Thread implements Executor {
    private final Object mLooperStarted = new Object();
    private Handler mHandler;
    private volatile boolean mRunning;

    public LooperExecutor() {
        setName("LooperExecutor");
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mLooperStarted) {
            // Created after prepare on this thread, so it posts to this thread's queue.
            mHandler = new Handler();
            mLooperStarted.notifyAll();
        }
        Looper.loop();
    }

    /**
     * Starts the thread and waits until its Looper takes tasks.
     */
    public synchronized void requestStart() {
        if (mRunning) return;
        mRunning = true;
        start();
        synchronized (mLooperStarted) {
            // Looping on the null check covers spurious wakeups and a notify that comes before the
            // wait; an interrupt is printed and the wait resumes.
            while (mHandler == null) {
                try {
                    mLooperStarted.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Looper quits after the tasks already posted; later tasks are dropped.
     */
    public synchronized void requestStop() {
        if (!mRunning) return;
        mRunning = false;
        mHandler.post(() -> Looper.myLooper().quit());
    }

    /**
     * A task posted from this thread itself runs at once instead of queueing.
     */
    @Override
    public void execute(Runnable command) {
        // Before requestStart or after requestStop the task is dropped without notice.
        if (!mRunning) return;
        if (Thread.currentThread() == this) {
            command.run();
        } else {
            mHandler.post(command);
        }
    }
}
