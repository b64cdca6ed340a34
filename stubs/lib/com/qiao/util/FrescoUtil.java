// Stand-in for the outside library com.qiao.util (FrescoUtil): loads a URL or a local file into a SimpleDraweeView, resized to w x h.
package com.qiao.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FrescoUtil {

    /** Sizes are float: WatchStatusAdapter passes a dimension as read. */
    public static void display(SimpleDraweeView view, String url, float w, float h) {
        show(view, url == null ? Uri.EMPTY : Uri.parse(url), (int) w, (int) h);
    }

    public static void displayFromFile(SimpleDraweeView view, String path, int w, int h) {
        show(view, path == null ? Uri.EMPTY : Uri.fromFile(new File(path)), w, h);
    }

    private static void show(SimpleDraweeView view, Uri uri, int w, int h) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(w, h)).build())
                .build());
    }
}
