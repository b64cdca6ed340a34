/*
 * Shows a percentage that climbs by random steps at random delays, unrelated to any real work,
 * until it stops at 99%. init sets a starting value and starts a chain of one-shot timers, where
 * each tick schedules the next until the cap is reached; stop disposes the pending timer and
 * freezes the number.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrelio.zong.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FakeProgressView extends FrameLayout {
    private TextView fake_progress_text;
    private Disposable mTimer;
    private int mProgress;
    private Random mRandom;
    /**
     * Upper bound of the random delay in 100 ms units: 10 for the first tick, then 5 below 50% and
     * 20 from 50% on.
     */
    private int mBound = 10;

    public FakeProgressView(@NonNull Context context) {
        this(context, null);
    }

    public FakeProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.layout_fake_progress, null);
        addView(view);
        fake_progress_text = view.findViewById(R.id.fake_progress_text);

        mRandom = new Random(System.currentTimeMillis());
        //先随机计算小于10的随机数
        mProgress = mRandom.nextInt(10);

        // Starts somewhere between 0% and 9%.
        fake_progress_text.setText(String.format("%s%%...", mProgress));
        start();
    }

    private void start() {
        // The delay is (nextInt(mBound) + 1) * 100 ms, so 100 to 500 ms while mBound is 5 and 100
        // to 2000 ms while it is 20.
        mTimer = Observable.timer((mRandom.nextInt(mBound) + 1) * 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aLong) -> {
            // Each tick adds between 5 and 14 points.
            mProgress += (mRandom.nextInt(10) + 5);
            // E.g. 95 plus 10 gives 105, which is capped to 99 and ends the chain instead of
            // scheduling another tick.
            if (mProgress > 99) {
                mProgress = 99;
                stop();
            } else {
                // Below 50% the next delay is short, and above it longer, so the number slows as
                // it nears the cap.
                mBound = mProgress < 50 ? 5 : 20;
                start();
            }
            fake_progress_text.setText(String.format("%s%%...", mProgress));
        });

    }

    public void stop() {
        // Disposes the pending timer so no further tick fires, and the text keeps its last value.
        if (mTimer != null && !mTimer.isDisposed()) {
            mTimer.dispose();
            mTimer = null;
        }
    }


}
