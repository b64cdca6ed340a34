/*
 * Returns a device identifier: the IMEI from TelephonyManager, or the hardware serial from Build
 * when no IMEI is reported.
 */
package com.solrelio.zong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qiao.util.TextUtil;
import com.solrelio.zong.global.App;

public class HardwareUtil {

    /**
     * 返回手机IMEI，没有IMEI硬件序列号
     */
    @SuppressLint("HardwareIds")
    public static String getSerialNo() {
        TelephonyManager telephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        // The fallback is used when getDeviceId returns null or an empty string.
        if (TextUtil.isEmpty(imei)) {
            imei = Build.SERIAL;
        }
        return imei;
    }

}
