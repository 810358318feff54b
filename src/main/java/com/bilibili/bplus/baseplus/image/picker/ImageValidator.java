/*
 * Checks local image files against a size limit in megabytes and a minimum of 10 pixels per side,
 * reading dimensions from the file header when they are not given. validateImageFile adds a 1 MB
 * limit for paths ending in ".gif" and shows a toast on rejection. It relies on isImageAcceptable
 * with the 20 MB default.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.player.ToastUtils;

import com.bilibili.bplus.baseplus.AppResources;

import java.io.File;

public class ImageValidator {

    /** The size limit of isImageAcceptable without one, also named in validateImageFile's toast. */
    private static final int DEFAULT_MAX_SIZE_MB = 20;

    /**
     * 校验图片
     *
     * @param width  图片宽度
     * @param height 图片长度
     * @param path   图片sdcard路径
     * @param sizeMb 图片大小,大于该值被认为不合法
     * @return boolean {@code false} 不合法 {@code true} 合法
     */
    public static boolean isImageAcceptable(int width, int height, String path, int sizeMb) {
        // Zero or negative dimensions count as unknown, so only the bounds are decoded. If
        // decoding fails they are set to -1, and the check below fails.
        if (width <= 0 || height <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        // A 25 MB file against a limit of 20 fails, as does a 9x500 image; a size exactly equal to
        // the limit passes.
        if (getFileSizeMb(path) > sizeMb || width < 10 || height < 10) {
            return false;
        }

        return true;
    }

    private static double getFileSizeMb(String path) {
        long l = getFileLength(path);
        double size = l;
        // For example, 1,572,864 bytes gives 1536 KB, which is 1.5 MB.
        double kb = size / 1024;
        double mb = kb / 1024;
        return mb;
    }

    private static long getFileLength(String path) {
        // Zero is returned when the length cannot be read, and File.length also gives 0 for a
        // missing file. Such paths pass the size test and fail only on dimensions.
        long l = 0;
        try {
            File file = new File(path);
            l = file.length();
        } catch (Exception ignored) {
        }
        return l;
    }


    public static boolean isImageAcceptable(int width, int height, String path) {
        return isImageAcceptable(width, height, path, DEFAULT_MAX_SIZE_MB);
    }


    /**
     * 校验图片
     *
     * @param context  context
     * @param filePath 图片sdcard路径
     * @return {@code false} 不合法 {@code true} 合法
     */
    public static boolean validateImageFile(Context context, String filePath) {
        // The suffix test is case sensitive, so a path ending in ".GIF" skips this branch.
        if (filePath.endsWith(".gif")) {
            if (getFileSizeMb(filePath) > 1.0) {
                ToastUtils.showShort(context, AppResources.ResString.toast_gif_too_large);
                return false;
            }
        }
        File file = new File(filePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        int height = opt.outHeight;
        int width = opt.outWidth;
        if (!isImageAcceptable(width, height, filePath)) {
            ToastUtils.show(context, String.format(context.getString(AppResources.ResString.group_image_too_big), DEFAULT_MAX_SIZE_MB), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
