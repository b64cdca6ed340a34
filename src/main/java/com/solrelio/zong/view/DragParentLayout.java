/*
 * A FrameLayout that lets the user drag its content to the right as a swipe-back gesture.
 * onInterceptTouchEvent watches touches meant for children and claims the stream once it turns
 * into a right drag. From then on onTouchEvent scrolls the content with the finger, and a release
 * past a third of the width calls onBack. Both methods measure from the down position recorded on
 * interception.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖动的父布局：包裹页面内容，向右拖动超过三分之一宽度时通知返回
 */
public class DragParentLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private OnActivityListener mOnActivityListener;

    public DragParentLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnActivityListener(OnActivityListener listener) {
        mOnActivityListener = listener;
    }

    // Takes over the gesture once it moves right past the slop and more sideways than up or down.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag needs more than the touch slop to the right and over twice the vertical
                // travel: with a slop of 16, dx 30 and dy 10 starts one, while dx 30 and dy 20
                // does not.
                if (dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Leftward motion clamps to 0, so the content never scrolls past its rest position.
        float dx = Math.max(0, event.getX() - mDownX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming a down that no child took keeps the rest of the gesture coming here,
                // where it scrolls without the slop and angle test.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger to the right.
                scrollTo(-(int) dx, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                mDragging = false;
                // With a width of 900, a release at dx 301 calls onBack and one at dx 300 does
                // not; a cancel never does.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f
                        && mOnActivityListener != null) {
                    mOnActivityListener.onBack();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnActivityListener {
        void onBack();
    }
}
