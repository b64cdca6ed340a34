/*
 * Reacts only to ACTION_SCREEN_OFF; other actions are ignored, and a null saved lock means no lock
 * screen is opened. The receiver's context is passed to IntentUtil to start SettingLockActivity.
 */
package com.solrelio.zong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrelio.zong.activity.SettingLockActivity;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.util.IntentUtil;

/**
 * When the screen goes off while a lock password is set, opens the lock screen in unlock mode, so
 * the password is asked for when the user comes back.
 */
public class ScreenLockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && Config.getScreenLock() != null) {
            IntentUtil.toSettingLockActivity(context, SettingLockActivity.TYPE_UNLOCK);
        }
    }
}
