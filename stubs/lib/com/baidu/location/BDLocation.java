// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one fix, taken from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;

    /**
     * Copies Android's coordinates unconverted; Baidu's SDK reports them in its configured
     * coordinate type instead.
     */
    BDLocation(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
