// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): while started, reads the newest last-known
// fix of the enabled Android LocationManager providers every scan span (main looper) and hands it to the listeners,
// each once however often it was registered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<BDLocationListener> mListeners = new LinkedHashSet<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            Location fix = lastFix();
            if (fix != null) {
                BDLocation location = new BDLocation(fix);
                for (BDLocationListener listener : new ArrayList<>(mListeners)) listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.mScanSpan >= 1000) mHandler.postDelayed(this, mOption.mScanSpan);
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Only the cached last-known fixes of the providers are read, and no update is ever requested,
     * so a fix can be old or missing; the Baidu SDK works out a fresh position itself.
     */
    private Location lastFix() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            if (!mOption.mOpenGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
            try {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null || (!mOption.mEnableSimulateGps && l.isFromMockProvider())) continue;
                if (best == null || l.getTime() > best.getTime()) best = l;
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
        return best;
    }
}
