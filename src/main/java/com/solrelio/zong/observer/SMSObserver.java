/*
 * A ContentObserver whose callbacks run on the main thread, because the Handler passed to super is
 * bound to the main Looper. Each change notification triggers one query sorted by date, newest
 * first, and only the first row is examined.
 */
package com.solrelio.zong.observer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solrelio.zong.global.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches content://sms/. On a change it reads the newest message and, when its body holds a run
 * of at least 4 digits, hands those digits (the verification code) to the listener on the main
 * thread.
 */
public class SMSObserver extends ContentObserver {

    /**
     * Greedy, so the whole first run of four or more digits is taken: a body reading "code 123456,
     * valid 5 min" yields 123456, while one holding only "5 min" yields nothing.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,}");

    private final OnCodeReceivedListener mListener;

    public SMSObserver(OnCodeReceivedListener listener) {
        super(new Handler(Looper.getMainLooper()));
        mListener = listener;
    }

    public interface OnCodeReceivedListener {
        void onCodeReceived(String code);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The query runs on the main thread every time the provider reports a change, and a null
        // cursor ends the call without notifying.
        Cursor cursor = App.getContext().getContentResolver().query(Uri.parse("content://sms/"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String body = cursor.getString(0);
                if (body != null) {
                    Matcher matcher = CODE_PATTERN.matcher(body);
                    if (matcher.find() && mListener != null) {
                        mListener.onCodeReceived(matcher.group());
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }
}
