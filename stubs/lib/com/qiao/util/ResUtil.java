// Stand-in for the outside library com.qiao.util (ResUtil): keeps the application context and reads resources through it.
package com.qiao.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    public static float getDimen(int id) {
        return getResources().getDimension(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(sContext, id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(sContext, id);
    }

    public static ColorStateList getColorStateList(int id) {
        return ContextCompat.getColorStateList(sContext, id);
    }

    public static String getString(int id) {
        return sContext.getString(id);
    }
}
