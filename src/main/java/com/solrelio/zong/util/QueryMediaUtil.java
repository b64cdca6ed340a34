/*
 * Reads the device's media store for MP4 and 3GP videos and turns each row into a ResourceBean
 * stamped with the stored user's id, delivering the list on the main thread through an RxJava
 * Single. A second path builds a JPEG thumbnail for one video file, caches it under the app's
 * images directory and returns it Base64-encoded, or null when no image can be made or read.
 * getImageCacheDir supplies that directory and creates it on first use.
 */
package com.solrelio.zong.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.GsonUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.SharedPrefUtil;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.model.socket.UserModel;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QueryMediaUtil {

    /**
     * The query and row parsing run on the io scheduler, and the observer gets either the full
     * list or an error on the main thread; since the observer itself is subscribed, disposing it
     * cancels delivery.
     */
    public static void queryAllVideo(DisposableSingleObserver<ArrayList<ResourceBean>> observer) {
        Single.create((SingleOnSubscribe<ArrayList<ResourceBean>>) emitter -> {
            ArrayList<ResourceBean> data = new ArrayList<>();
            final String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_ADDED
            };
            // The resolver may return a null cursor, in which case no rows are read and an empty
            // list is emitted rather than an error.
            Cursor cursor = ResUtil.getContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            String userModelJson = SharedPrefUtil.getString(Config.KEY_USER_MODEL);
            UserModel userModel = GsonUtil.fromJson(userModelJson, UserModel.class);
            // With no usable user model the Single fails instead of emitting a partial list, and
            // the cursor is closed first so it is not leaked on this early return.
            if (userModel == null) {
                if (cursor != null) {
                    cursor.close();
                }
                emitter.onError(new RuntimeException("Null userModel"));
                return;
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row is parsed in its own try, so a bad row, such as one whose DATA is
                    // null and makes endsWith throw, is logged and skipped while the remaining
                    // rows still load.
                    try {
                        int resId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String fullName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // The check is case sensitive: "clip.mp4" passes, but "clip.MP4" or
                        // "clip.mkv" is skipped.
                        if (!fullName.endsWith(".mp4") && !fullName.endsWith(".3gp")) {
                            continue;
                        }
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        ResourceBean model = new ResourceBean();
                        model.FileName = name;
                        model.FullName = fullName;
                        if (model.FileName == null) {
                            // Falls back to the last path segment when the display name is
                            // missing, e.g. "/sdcard/DCIM/trip.mp4" gives "trip.mp4".
                            model.FileName = fullName.substring(fullName.lastIndexOf("/") + 1, fullName.length());
                        }
                        model.Thumbnail = fullName;
                        // DATE_ADDED holds seconds since the epoch, so it is scaled to
                        // milliseconds before formatting.
                        model.CreateTime = DateFormatUtil.formatDate2(date * 1000);
                        model.Seconds = (int) duration;
                        // Both values are narrowed from long to int, so a size above
                        // Integer.MAX_VALUE bytes wraps when cast.
                        model.FileSize = (int) size;
                        model.FilePixe = ".mp4";
                        model.TimeSpan = DateFormatUtil.formatTime(duration);
                        // Strips every ".mp4" and ".3gp" occurrence, e.g. "trip.3gp" becomes the
                        // title "trip".
                        model.Title = model.FileName.replace(".mp4", "").replace(".3gp", "");
                        model.UserID = userModel.UserID;
                        model.ResourcesID = resId;
                        data.add(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            emitter.onSuccess(data);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The cache file name comes only from the video's file name, so two videos with the same name
     * in different folders share one cached JPEG and the first one generated wins.
     */
    public static String generateThumbnailData(String fileFullName) {
        File video = new File(fileFullName);

        File imageCache = new File(getImageCacheDir(), video.getName().replace(".mp4", "").replace(".3gp", "") + ".jpg");
        if (!imageCache.exists()) {
            // createVideoThumbnail returns null for a video it cannot decode; then nothing is
            // cached and the method ends up returning null.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileFullName, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                try {
                    // JPEG quality 80 trades some image quality for a smaller file and a shorter
                    // Base64 string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(imageCache));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Checked again because the compression above may have failed to write the file.
        if (imageCache.exists()) {
            BufferedInputStream bis = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bis = new BufferedInputStream(new FileInputStream(imageCache));
                byte[] buffer = new byte[10 * 1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // Base64.DEFAULT wraps its output with line breaks, so callers receive a
                // multi-line string.
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs after the return above, so both streams are closed
                // on success as well as on failure.
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves to an "images" folder inside the app's internal files directory, creating it when
     * absent so the thumbnail writer can place files there.
     */
    public static String getImageCacheDir() {
        File dir = new File(ResUtil.getContext().getFilesDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
