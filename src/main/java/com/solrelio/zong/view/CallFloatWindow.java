/*
 * Shows a draggable overlay with a timer, a mute checkbox and stop and expand buttons, which can
 * shrink to a collapsed form by animating the logo and the right-hand panel to zero width. Mute
 * and stop actions are passed to the OnFloatClickListener given at construction, and stopping, or
 * tapping the window while expanded, brings the app back to the front. show adds the view and
 * creates mParams, which dragging then updates, so show must precede any drag; dismiss removes the
 * view again.
 */
package com.solrelio.zong.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.util.IntentUtil;

public class CallFloatWindow {
    /**
     * 窗口管理者
     */
    private WindowManager mWindowManager;
    /**
     * 窗口的布局样式
     */
    private WindowManager.LayoutParams mParams;
    /**
     * 小悬浮窗的View
     */
    private View mView;
    private TextView window_timer_tv;
    private LinearLayout window_right_ll;
    private ImageView window_logo_iv;
    private CheckBox window_mute_cb;
    private ImageView window_stop_iv;
    private ImageView window_expand_iv;

    private final int mScreenWidth = DensityUtil.getScreenWidth();
    private final int mScreenHeight = DensityUtil.getScreenHeight();

    /**
     * Callback for the window's buttons: mute receives the checkbox's new state, and stop runs
     * before the app is brought forward.
     */
    public interface OnFloatClickListener {
        void mute(boolean mute);

        void stop();
    }

    private OnFloatClickListener mOnFloatClickListener;

    public CallFloatWindow(OnFloatClickListener onFloatClickListener) {
        // The listener may be null, since mute and stop check for it before calling.
        initViews();
        mOnFloatClickListener = onFloatClickListener;
    }

    private void initViews() {
        mWindowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        mView = View.inflate(App.getContext(), R.layout.window_screen_record, null);
        window_timer_tv = (TextView) mView.findViewById(R.id.window_timer_tv);
        window_right_ll = (LinearLayout) mView.findViewById(R.id.window_right_ll);
        window_logo_iv = (ImageView) mView.findViewById(R.id.window_logo_iv);
        window_mute_cb = (CheckBox) mView.findViewById(R.id.window_mute_cb);
        window_stop_iv = (ImageView) mView.findViewById(R.id.window_stop_iv);
        window_expand_iv = (ImageView) mView.findViewById(R.id.window_expand_iv);

        window_stop_iv.setOnClickListener(v -> {
            stop();
        });
        window_expand_iv.setOnClickListener(v -> {
            expand();
        });
        // Press-effect touch listeners sit alongside the click listeners on the same two buttons.
        window_stop_iv.setOnTouchListener(new OnPressEffectTouchListener());
        window_expand_iv.setOnTouchListener(new OnPressEffectTouchListener());
        window_mute_cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mute(isChecked);
        });
        mView.setOnTouchListener(new ViewTouchListener());
    }

    public void show() {
        mParams = new WindowManager.LayoutParams();
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = 1000;
        // Starts 1000 px from the left and two thirds down the screen, the same placement as the
        // alarm window.
        mParams.y = mScreenHeight * 2 / 3;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable and not touch modal, so the app below keeps key input and touches outside
        // the window pass through; the screen stays on while it is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        mWindowManager.addView(mView, mParams);
    }

    public void dismiss() {
        // Expects the view to be currently added by show.
        mWindowManager.removeViewImmediate(mView);
    }

    private void backToApp() {
        IntentUtil.moveAppToFront();
    }

    private class ViewTouchListener implements View.OnTouchListener {
        private float mLastX, mLastY;
        /**
         * The down position is kept apart from mLastX and mLastY, which move with every event, so
         * ACTION_UP can measure total travel.
         */
        private float mDownX, mDownY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastX = event.getRawX();
                mLastY = event.getRawY();

                mDownX = mLastX;
                mDownY = mLastY;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getRawX();
                float y = event.getRawY();

                // The float delta is truncated into the int offsets, then clamped so the window
                // stays fully on screen.
                mParams.x += (x - mLastX);
                mParams.y += (y - mLastY);

                mParams.x = Math.min(mScreenWidth - mView.getWidth(), Math.max(0, mParams.x));
                mParams.y = Math.min(mScreenHeight - mView.getHeight(), Math.max(0, mParams.y));
                mWindowManager.updateViewLayout(mView, mParams);

                mLastX = x;
                mLastY = y;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Total travel under 10 px on both axes counts as a tap: down at (300, 800) and up
                // at (306, 805) is a tap, while up at (300, 820) is a drag and does nothing.
                if (Math.abs(event.getRawX() - mDownX) < 10 && Math.abs(event.getRawY() - mDownY) < 10) {
                    // A zero-width logo marks the collapsed state, so a tap expands the window;
                    // when it is already expanded a tap returns to the app.
                    boolean collapse = window_logo_iv.getWidth() == 0;
                    if (collapse) {
                        expand();
                    } else {
                        backToApp();
                    }
                }
            }

            return false;
        }
    }

    private void mute(boolean check) {
        if (mOnFloatClickListener != null) {
            mOnFloatClickListener.mute(check);
        }
    }

    public void setTime(String time) {
        window_timer_tv.setText(time);
    }

    /**
     * The app is brought forward even when no listener is set.
     */
    private void stop() {
        if (mOnFloatClickListener != null) {
            mOnFloatClickListener.stop();
        }
        backToApp();
    }

    /**
     * The last animation started, kept so expand can ignore taps while one is still running.
     */
    private ValueAnimator mAnimator;

    private void expand() {
        // Skipping while an animation runs stops two animators from fighting over the same widths.
        if (mAnimator == null || !mAnimator.isRunning()) {
            final int logoWidth = DensityUtil.dip2px(30);
            // The right panel's full width is three times the 30 dp logo width.
            final int rightMaxWidth = DensityUtil.dip2px(30) * 3;
            float start, end;
            // The direction follows the current logo width: collapsed animates 0 to 1, expanded
            // animates 1 to 0, so the same method both expands and collapses.
            boolean collapse = window_logo_iv.getWidth() == 0;
            if (collapse) {
                //展开
                start = 0;
                end = 1;
            } else {
                //收缩
                start = 1;
                end = 0;
            }
            mAnimator = ValueAnimator.ofFloat(start, end).setDuration(200);
            mAnimator.addUpdateListener((animation) -> {
                // Both widths scale with the animated fraction; if dip2px(30) gives 60 px, then at
                // 0.5 the logo is 30 px and the panel 90 px.
                float fraction = (float) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) window_logo_iv.getLayoutParams();
                params.width = (int) (logoWidth * fraction);
                window_logo_iv.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) window_right_ll.getLayoutParams();
                params.width = (int) (rightMaxWidth * fraction);
                window_right_ll.setLayoutParams(params);
            });
            mAnimator.start();
        }
    }
}
