// Stand-in for the outside library com.qiao.util (NetworkUtil): connectivity from ConnectivityManager, speeds from TrafficStats deltas.
package com.qiao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Locale;

public class NetworkUtil {
    private static long sLastTx, sLastTxTime, sLastRx, sLastRxTime;

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) ResUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Upload speed since the previous call, e.g. "12.5KB/s". */
    public static synchronized String getCurrentTxSpeed() {
        long bytes = Math.max(TrafficStats.getTotalTxBytes(), 0), now = SystemClock.elapsedRealtime();
        String speed = speed(bytes - sLastTx, now - sLastTxTime, sLastTxTime);
        sLastTx = bytes;
        sLastTxTime = now;
        return speed;
    }

    /** Download speed since the previous call. */
    public static synchronized String getCurrentRxSpeed() {
        long bytes = Math.max(TrafficStats.getTotalRxBytes(), 0), now = SystemClock.elapsedRealtime();
        String speed = speed(bytes - sLastRx, now - sLastRxTime, sLastRxTime);
        sLastRx = bytes;
        sLastRxTime = now;
        return speed;
    }

    private static String speed(long bytes, long millis, long lastTime) {
        double perSecond = lastTime == 0 || millis <= 0 || bytes < 0 ? 0 : bytes * 1000.0 / millis;
        if (perSecond < 1024) return String.format(Locale.US, "%dB/s", (long) perSecond);
        if (perSecond < 1024 * 1024) return String.format(Locale.US, "%.1fKB/s", perSecond / 1024);
        return String.format(Locale.US, "%.1fMB/s", perSecond / 1024 / 1024);
    }
}
