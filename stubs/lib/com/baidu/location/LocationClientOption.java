// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the options a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists here, and nothing reads the mode; the Baidu SDK also offers
     * Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mMode = LocationMode.Hight_Accuracy;
    String mCoorType;
    int mScanSpan;
    boolean mOpenGps;
    boolean mLocationNotify;
    boolean mIgnoreKillProcess;
    boolean mEnableSimulateGps;

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    /** Kept only: fixes are handed on in the coordinates the device reports. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        mLocationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        mIgnoreKillProcess = ignoreKillProcess;
    }

    /** false drops fixes from mock providers. */
    public void setEnableSimulateGps(boolean enableSimulateGps) {
        mEnableSimulateGps = enableSimulateGps;
    }
}
