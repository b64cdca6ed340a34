// Stand-in for the outside library com.qiao.util (DensityUtil): sizes from the display metrics.
package com.qiao.util;

import android.util.DisplayMetrics;

public class DensityUtil {

    private static DisplayMetrics metrics() {
        return ResUtil.getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The shorter side of the screen, whatever the orientation. */
    public static int getShortWidth() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }
}
