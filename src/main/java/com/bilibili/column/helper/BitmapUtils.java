package com.bilibili.column.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Images that the article editor hands to its page: a picked picture as base64 JPEG bytes.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The picture at path as JPEG, its quality lowered in steps of 10 until it takes at most maxMegabytes
     * (or the quality reaches 10), in base64. An undecodable file throws.
     */
    public static String compressToBase64(String path, int maxMegabytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        long limit = maxMegabytes * 1024L * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > limit && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
