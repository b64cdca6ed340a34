/*
 * Gives a view press feedback by halving its alpha on touch down and restoring full alpha shortly
 * after release or cancel.
 */
package com.solrelio.zong.listener;

import android.view.MotionEvent;
import android.view.View;

import com.solrelio.zong.global.App;

public class OnPressEffectTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is treated like release so an interrupted gesture does not leave the view
                // dimmed. The restore goes through App.postDelay with a delay of 100.
                App.postDelay(() -> v.setAlpha(1f), 100);
                break;

            case MotionEvent.ACTION_DOWN:
                v.setAlpha(.5f);
                break;
        }
        // Returning false leaves the event to the view's own handling, so its click listeners
        // still fire.
        return false;
    }
}
