/*
 * Static helpers that normalise image URLs and hand them to the shared com.bilibili ImageLoader or
 * to DraweeLoader. A URL without a scheme gets an "https:" prefix, so protocol-relative addresses
 * load. loadSizedImage and loadImage both pass their work on to loadImageWithListener.
 */
package com.mall.base;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public class ImageLoader {

    public static void loadSizedImage(@Nullable String url,
                                      int width,
                                      int height,
                                      int level,
                                      ImageView view) {
        // Appends a size suffix before the https check. For example, width 200, height 100 and
        // level 80 turn url into url + "@200w_100h_80e.webp".
        String imgUrl = url + String.format("@%dw_%dh_%de.webp", width, height, level);
        loadImage(imgUrl, view);
    }

    public static void loadImage(@Nullable String url, ImageView view) {
        // Passes a tracker whose callbacks do nothing, so callers of loadImage get no load
        // notifications.
        loadImageWithListener(url, view, new ImageLoadTracker() {

            @Override
            public void onImageStart(@Nullable String s, @Nullable View view) {

            }

            @Override
            public void onImageError(@Nullable String s, @Nullable View view, @Nullable String s1) {

            }

            @Override
            public void onImageSuccess(@Nullable String s, @Nullable View view, @Nullable Bitmap bitmap) {

            }

        });
    }

    public static void loadImageWithListener(@Nullable String url,
                                             ImageView view,
                                             ImageLoadTracker listener) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "https:" + url;
        }
        com.bilibili.lib.image.ImageLoader.getInstance().loadImageWithListener(url, view, listener);
    }

    public static void loadResourceImage(int resId, ImageView view) {
        // Shows the drawable resource through the library's placeholder call instead of loading a
        // URL.
        com.bilibili.lib.image.ImageLoader.getInstance().setPlaceholder(resId, view);
    }

    public static void loadImageWithPlaceholder(@Nullable String url,
                                                ImageView view,
                                                int resId) {
        // Adds the prefix only when Uri.parse finds no scheme, so a URL that already has any
        // scheme is passed on unchanged.
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            url = "https:" + url;
        }
        com.bilibili.lib.image.ImageLoader.getInstance().loadImageWithPlaceholder(url, view, resId);
    }

    public static void loadFrescoImage(@Nullable String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            url = "https:" + url;
        }
        DraweeLoader.loadDraweeImage(url, imageView);
    }

}
