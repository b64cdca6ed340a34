/*
 * Reacts to connectivity broadcasts. The first broadcast is ignored. After that, while a user
 * model is present, a connected Wi-Fi or mobile network triggers a SOAP re-login, and anything
 * else shows a disconnect toast.
 */
package com.solrelio.zong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qiao.util.LogUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.soap.SoapRequest;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";
    private boolean mIsFirstChange = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag belongs to this receiver instance, so a new instance skips its own first
        // broadcast again.
        if (mIsFirstChange) {
            mIsFirstChange = false;
            return;
        }
        if (App.getUserModel() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            LogUtil.d(TAG, netInfo);
            // Networks other than Wi-Fi and mobile count as disconnected and show the toast.
            boolean isConnect = netInfo != null && netInfo.isAvailable()
                    && netInfo.isConnected()
                    && (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                    netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            if (isConnect) {
                SoapRequest.reLogin();
            } else {
                ToastUtil.showToast("网络连接断开");
            }
        }
    }
}
