/*
 * Describes fixed capture sizes keyed by an integer code and keeps a default video setting in
 * shared preferences as one comma-separated string "mode,fps,bit". setDefault writes that string,
 * getDefault reads it or falls back to "0,10,150", and reset deletes it so the fallback applies
 * again.
 */
package SLW.Android.Media;

import android.support.annotation.NonNull;

import com.qiao.util.SharedPrefUtil;

public enum VideoMode {
    QVGA(0, 320, 240),
    HVGA(1, 480, 360),
    VGA(2, 640, 480),
    CIF(3, 352, 288),
    NHD(4, 640, 360),
    QHD(5, 960, 540),;

    public static final String DEFAULT_VIDEO_MODE = "DEFAULT_VIDEO_MODE";

    public int mode;
    public int width;
    public int height;

    VideoMode(int mode, int width, int height) {
        this.mode = mode;
        this.width = width;
        this.height = height;
    }

    /**
     * Linear search over the constants by code; an unknown code such as 7 yields QVGA rather than
     * null.
     */
    public static VideoMode forMode(int mode) {
        for (VideoMode value : values()) {
            if (mode == value.mode) return value;
        }
        return QVGA;
    }


    @NonNull
    public static String getDefault() {
        String defaultInfo = SharedPrefUtil.getString(DEFAULT_VIDEO_MODE);
        if (defaultInfo == null) defaultInfo = String.format("%s,%s,%s",
                QVGA.mode, 10, 150);
        return defaultInfo;
    }

    public static void setDefault(int mode, int fps, int bit) {
        SharedPrefUtil.putString(DEFAULT_VIDEO_MODE,
                String.format("%s,%s,%s", mode, fps, bit));
    }

    public static void reset() {
        SharedPrefUtil.remove(DEFAULT_VIDEO_MODE);
    }

}
