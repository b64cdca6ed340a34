/*
 * Every start command rereads the settings through App.startLocationService, and START_STICKY asks
 * the system to recreate the service after it is killed; binding is not supported.
 */
package com.solrelio.zong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrelio.zong.global.App;

/**
 * Keeps the app's location reporting running (App.startLocationService applies the current
 * report settings).
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App.getInstance().startLocationService();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
