// Stand-in for the outside library com.crash.handler (CrashHandler): writes an uncaught exception with the app's
// details to a file in the app's files dir, then hands it on to the previous handler.
package com.crash.handler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private boolean mDebug;
    private String mPackageName, mAppName, mVersionName;
    private int mVersionCode;
    private Thread.UncaughtExceptionHandler mPrevious;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug, String packageName, String appName, int versionCode, String versionName) {
        mContext = context;
        mDebug = debug;
        mPackageName = packageName;
        mAppName = appName;
        mVersionCode = versionCode;
        mVersionName = versionName;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mPrevious = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Date now = new Date();
        File file = new File(mContext.getFilesDir(), "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log");
        try (PrintWriter w = new PrintWriter(new FileWriter(file))) {
            w.println("app: " + mAppName + " (" + mPackageName + ")");
            w.println("version: " + mVersionName + " (" + mVersionCode + ")");
            w.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            w.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            w.println("thread: " + thread.getName());
            ex.printStackTrace(w);
        } catch (Exception e) {
            Log.e("CrashHandler", "cannot write " + file, e);
        }
        if (mDebug) Log.e("CrashHandler", mAppName + " crashed", ex);
        if (mPrevious != null) mPrevious.uncaughtException(thread, ex);
    }
}
