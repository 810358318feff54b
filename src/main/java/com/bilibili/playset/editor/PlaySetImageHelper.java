/*
 * Image utilities for the play-set editor. They resolve a file path from a file or content Uri,
 * filter files by extension, and decode bitmaps downsampled so that neither side exceeds 500
 * pixels. Both decode methods first read only the bounds with inJustDecodeBounds and pass the
 * dimensions to calculateSampleOptions. They then decode the file again through a stream with the
 * resulting inSampleSize and close the stream quietly. Files named by getImagePath live in a bili
 * folder inside the public Pictures directory.
 */
package com.bilibili.playset.editor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PlaySetImageHelper {

    /**
     * 获取图片目录下的 jpg 路径，外部存储不可用时返回 null
     */
    public static String getImagePath(String fileName) {
        File file = null;
        // If external storage is not mounted, file stays null and the method returns null, which
        // callers must handle.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "bili");
        }

        String path = null;
        if (file != null) {
            // The result of mkdirs is ignored, so a path is still returned even if the folder
            // could not be created.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
            }
            // For example, fileName "cover" yields <Pictures>/bili/cover.jpg.
            path = file.getAbsolutePath() + File.separator + fileName + ".jpg";
        }
        return path;
    }

    public static Bitmap decodeBitmapFromPath(String fileName) {
        Bitmap bitmap = null;
        String path = getImagePath(fileName);

        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // The bounds pass leaves outHeight and outWidth set. The fresh options returned
                // here carry only inSampleSize, so inJustDecodeBounds is false again and the
                // second decode produces pixels.
                options = calculateSampleOptions(options.outHeight, options.outWidth, 500);
                InputStream is = null;
                try {
                    is = new FileInputStream(path);
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } catch (FileNotFoundException e) {
                    // If the file vanished after the exists check, null is returned, and the
                    // finally block still runs.
                    return bitmap;
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }
        }

        return bitmap;
    }

    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            String path = getFilePathFromUri(context, uri);
            // A Uri that cannot be resolved gives a null path, which isImageFile rejects, so null
            // is returned.
            if (isImageFile(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options = calculateSampleOptions(options.outHeight, options.outWidth, 500);
                is = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught; it is reported and the method returns null.
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * 判断Uri是否是GIF的Uri
     */
    public static boolean isGifUri(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Looks up the DATA column for the Uri; a null cursor or an empty result both count as not
        // a GIF.
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {
            String filePath = null;
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }
            cursor.close();
            // Only the all-lowercase and all-uppercase suffixes match, so a mixed-case name such
            // as ".Gif" returns false.
            return filePath != null && (filePath.endsWith(".gif") || filePath.endsWith(".GIF"));
        }
        return false;
    }

    /**
     * 获取图片路径
     */
    public static String getFilePathFromUri(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String uriString = uri.toString();
        String prefix = "file://";
        if (uriString.startsWith(prefix)) {
            path = uriString.replaceFirst(prefix, "");
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 计算图片的缩放参数，找出使宽高都不超过最大值的缩放比例(1倍／2倍／4倍／8倍...)
     * @param h 原始高
     * @param w 原始宽
     * @param max 分辨率不能突破的最大值
     * @return 缩放比例的参数
     */
    public static BitmapFactory.Options calculateSampleOptions(int h, int w, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int target = 1;
        // Halves both sides until each fits within max. For example, h=1200, w=800, max=500 gives
        // 600x400 (target 2), then 300x200 (target 4), so inSampleSize is 4. If the image already
        // fits, the value stays 1.
        while (max < h || max < w) {
            target *= 2;
            w /= 2;
            h /= 2;
        }
        options.inSampleSize = target;
        return options;
    }

    public static boolean isImageFile(String filePath) {
        // file_path: /sdcard/pp/longlongname.jpg
        if (!TextUtils.isEmpty(filePath)) {
            // Lowercasing makes the extension check case-insensitive, and trimming ignores
            // surrounding whitespace.
            filePath = filePath.toLowerCase().trim();
            // Only these five extensions pass; GIF and any other format return false.
            if (filePath.endsWith(".jpg") ||
                    filePath.endsWith(".jpeg") ||
                    filePath.endsWith(".png") ||
                    filePath.endsWith(".heif") ||
                    filePath.endsWith(".heic")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择图片还是拍照
     */
    enum PhotoSource {
        /** 拍照 */
        TAKE,
        /** 从相册选择 */
        CHOOSE
    }
}
