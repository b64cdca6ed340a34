// Stand-in for the outside library com.qiao.util (LogUtil): android.util.Log, switched on by init(true).
package com.qiao.util;

import android.util.Log;

public class LogUtil {
    private static boolean sEnabled;

    public static void init(boolean enabled) {
        sEnabled = enabled;
    }

    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }

    public static void d(String tag, Object msg) {
        if (sEnabled) Log.d(tag, text(msg));
    }

    public static void i(String tag, Object msg) {
        if (sEnabled) Log.i(tag, text(msg));
    }

    public static void w(String tag, Object msg) {
        if (sEnabled) Log.w(tag, text(msg));
    }

    public static void e(String tag, Object msg) {
        if (sEnabled) Log.e(tag, text(msg));
    }
}
