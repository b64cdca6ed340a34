// Stand-in for the outside library com.qiao.util (PermissionUtil): checks and requests Android runtime permissions.
package com.qiao.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /** The callers' onRequestPermissionsResult expects this code for storage. */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 100;

    private static boolean has(String permission) {
        return ContextCompat.checkSelfPermission(ResUtil.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasExternalStoragePermission() {
        return has(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission() {
        return has(Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static void requestRecordAudioPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }
}
