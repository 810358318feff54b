package com.bilibili.music.app.base.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The music pages' image URLs: a cover or avatar URL asked for at the size the view shows it
 * (in dp, turned into pixels for the device), through the app's resize rule.
 */
public class ImageUrlUtils {

    public static String toSmallImageUrl(Context context, String url) {
        return resize(context, url, 60, 60);
    }

    public static String toMiddleImageUrl(Context context, String url) {
        return resize(context, url, 120, 120);
    }

    public static String toLargeImageUrl(Context context, String url) {
        return resize(context, url, 200, 200);
    }

    public static String toXLargeImageUrl(Context context, String url) {
        return resize(context, url, 320, 320);
    }

    public static String toXXLargeImageUrl(Context context, String url) {
        return resize(context, url, 360, 180);
    }

    public static String toXLargeCoverUrl(Context context, String url) {
        return resize(context, url, 320, 200);
    }

    public static String toAvatarUrl(Context context, String url) {
        return resize(context, url, 48, 48);
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    private static String resize(Context context, String url, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return app.player.ImageUrlUtils.resizeImageUrl(url, (int) (widthDp * density), (int) (heightDp * density));
    }
}
