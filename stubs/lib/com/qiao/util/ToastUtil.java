// Stand-in for the outside library com.qiao.util (ToastUtil): shows a short Android Toast on the main thread.
package com.qiao.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        Runnable show = () -> Toast.makeText(ResUtil.getContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else sHandler.post(show);
    }
}
