/*
 * Reads an image file and decodes it with downsampling whenever either side exceeds 720 pixels. It
 * then re-encodes the result as JPEG at quality 90. A missing or undecodable file yields an empty
 * array.
 */
package com.solrelio.zong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 类描述：照片处理工具类
 */

public class PhotoUtil {
    public static final int PHOTO_SIZE_LIMIT = 1024*1024;
    public static final float PHOTO_WIDTH_LIMIT = 720.0f;

    public static byte[] scalePhoto(String photoPath) {
        File file = new File(photoPath);
        if (!file.exists()) {
            return new byte[0];
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;
        if(width>PHOTO_WIDTH_LIMIT || height>PHOTO_WIDTH_LIMIT){
            // The ratio plus 0.2 is rounded: 3000×2000 gives 4.17 + 0.2, which rounds to 4. An
            // 800×600 image gives 1.31, which rounds to 1, so it is not shrunk.
            opts.inSampleSize  =  Math.round(Math.max(width / PHOTO_WIDTH_LIMIT, height / PHOTO_WIDTH_LIMIT) + 0.2f);

        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        // not a decodable image
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] ret = baos.toByteArray();
        bitmap.recycle();
        return ret;
    }


}
