// Stand-in for the outside library com.qiao.util (DateFormatUtil): durations as HH:mm:ss, dates in the device's zone.
package com.qiao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /** A duration in milliseconds as HH:mm:ss, e.g. 61000 gives "00:01:01". */
    public static String formatTime(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** A date as "yyyy-MM-dd HH:mm". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }
}
