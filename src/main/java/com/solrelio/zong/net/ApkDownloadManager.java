/*
 * Finds, downloads and installs app update files, keyed by version string. checkDownloadState and
 * downloadApk both resolve the file through getApkFile, so a file that downloadApk completes is
 * the one later checks report as downloaded. downloadApk does its network and disk work on its own
 * thread and returns at once, and its result comes back through the main Looper. installApk hands
 * a saved path to the system package installer.
 */
package com.solrelio.zong.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solrelio.zong.global.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and installs a new app version. The file for a version is "<version>.apk" in the app's
 * external files dir (the files dir when there is none).
 */
public class ApkDownloadManager {

    /**
     * The version's file is not downloaded yet.
     */
    public static final int STATE_NOT_DOWNLOADED = 101;
    /**
     * The version's file is downloaded; apkPath is its path.
     */
    public static final int STATE_DOWNLOADED = 103;

    public interface OnDownloadStateListener {
        void onState(int state, String apkPath);
    }

    /**
     * Answers synchronously on the caller's thread and only tests existence, so any file at the
     * path counts; a download still in progress writes to the .tmp name and so is reported as not
     * downloaded.
     */
    public static void checkDownloadState(String version, OnDownloadStateListener listener) {
        File apk = getApkFile(App.getContext(), version);
        if (apk.exists()) {
            listener.onState(STATE_DOWNLOADED, apk.getAbsolutePath());
        } else {
            listener.onState(STATE_NOT_DOWNLOADED, null);
        }
    }

    /**
     * Fetches the file on a background thread into a temporary file that is renamed when complete,
     * so a broken download is never reported as downloaded. The listener, if any, gets
     * STATE_DOWNLOADED with the path or STATE_NOT_DOWNLOADED on failure, on the main thread.
     */
    public static void downloadApk(Context context, String version, String url, OnDownloadStateListener listener) {
        File apk = getApkFile(context, version);
        // The target file is resolved before the thread starts, so the context is used only on the
        // calling thread.
        new Thread(() -> {
            File tmp = new File(apk.getPath() + ".tmp");
            boolean ok = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(30 * 1000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // ok becomes true only when the stream reached its end and renameTo returned true;
                // a false rename is treated like any other failure and the temporary file is
                // deleted.
                ok = tmp.renameTo(apk);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
                if (!ok) tmp.delete();
            }
            if (listener != null) {
                // ok is reassigned above, so the lambda needs this effectively final copy.
                boolean done = ok;
                new Handler(Looper.getMainLooper()).post(() -> listener.onState(
                        done ? STATE_DOWNLOADED : STATE_NOT_DOWNLOADED, done ? apk.getAbsolutePath() : null));
            }
        }).start();
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because the context need not be an activity, and starting an activity from
        // another context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static File getApkFile(Context context, String version) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        return new File(dir, version + ".apk");
    }
}
