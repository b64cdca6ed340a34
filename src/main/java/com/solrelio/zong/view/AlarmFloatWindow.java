/*
 * Shows a draggable system-alert overlay holding one button that sends a one-tap alarm report for
 * the current user's bound device. The constructor inflates the view and wires the click and touch
 * listeners, show builds the layout params and adds the view, dragging moves the window by
 * changing those same params, and dismiss removes it. show therefore has to run before any drag or
 * dismiss, because mParams is only created there.
 */
package com.solrelio.zong.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.soap.SoapRequest;

public class AlarmFloatWindow {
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
    private ImageView window_alarm_iv;

    /**
     * Screen size is read once at construction and used to keep drags inside the screen.
     */
    private final int mScreenWidth = DensityUtil.getScreenWidth();
    private final int mScreenHeight = DensityUtil.getScreenHeight();

    public AlarmFloatWindow() {
        initViews();
    }

    private void initViews() {
        mWindowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        mView = View.inflate(App.getContext(), R.layout.window_alarm, null);
        window_alarm_iv = mView.findViewById(R.id.window_alarm_iv);

        window_alarm_iv.setOnClickListener(v -> {
            alarm();
        });
        // Dragging is handled on the root view, while the image only handles the alarm tap.
        mView.setOnTouchListener(new ViewTouchListener());
    }

    public void show() {
        mParams = new WindowManager.LayoutParams();
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = 1000;
        // Starts 1000 px from the left edge and two thirds down; on a 1920 px tall screen y is
        // 1280.
        mParams.y = mScreenHeight * 2 / 3;
        // A system alert window needs the draw-over-other-apps permission to be added.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable so key input stays with the app below, not touch modal so touches outside
        // the window pass through, and keep screen on while it is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        mWindowManager.addView(mView, mParams);
    }

    public void dismiss() {
        // Expects the view to be currently added by show.
        mWindowManager.removeViewImmediate(mView);
    }

    private class ViewTouchListener implements View.OnTouchListener {
        private float mLastX, mLastY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are stored so that each move adds only the distance since the
            // previous event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastX = event.getRawX();
                mLastY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getRawX();
                float y = event.getRawY();

                // The float delta is truncated into the int offsets, e.g. a finger moving from
                // 500.0 to 530.6 shifts x by 30.
                mParams.x += (x - mLastX);
                mParams.y += (y - mLastY);

                // Keeps the window fully on screen: with a 1080 px screen and a 200 px wide view,
                // x stays between 0 and 880.
                mParams.x = Math.min(mScreenWidth - mView.getWidth(), Math.max(0, mParams.x));
                mParams.y = Math.min(mScreenHeight - mView.getHeight(), Math.max(0, mParams.y));
                mWindowManager.updateViewLayout(mView, mParams);

                mLastX = x;
                mLastY = y;
            }

            // Returning false leaves the event unconsumed for any other handler.
            return false;
        }
    }

    private void alarm() {
        // Sends the report through SoapRequest for the current user's bound device number, with
        // the fixed label and arguments as shown and no result callback.
        SoapRequest.UserAlarmReportDr(App.getInstance(), "一键报警", "0", "0", "", App.getUserModel().BindDeviceNumber, null);
    }
}
