/*
 * Shrinks an image file for upload when it is over 8 MB. It decodes the file with a subsampling
 * factor chosen from its dimensions and re-encodes it as a quality-100 JPEG into a fresh cache
 * file. If that output still exceeds 9 MB, it scales the bitmap to 95% once and rewrites the file.
 * A decode failure or an out-of-memory error falls back to the original file, and every result is
 * the one shared CompressResult that buildResult overwrites.
 */
package com.bilibili.bplus.following.publish.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

/***
 * 压缩的主要逻辑操作类
 */

public class ImageCompressor {
    private static ImageCompressor instance = null;
    private CompressResult result;

    /**
     * The lock covers only creation; all callers share the one instance and its result object.
     */
    public static ImageCompressor getInstance() {
        synchronized (ImageCompressor.class) {
            if (instance == null) {
                instance = new ImageCompressor();
            }
        }
        return instance;
    }

    private ImageCompressor() {
        result = new CompressResult(null, 0);
    }

    /**
     * compress到size指定范围内的图片
     */
    public CompressResult compress(Context context, File drawingFile) throws IOException {
        // 8 means 8 MB here; files at or under that size are returned unchanged, with their own
        // length.
        if (isFileLargerThan(drawingFile, 8)) {
            return compressToFile(drawingFile, createTempFile(context));
        }
        return buildResult(drawingFile, drawingFile.length());
    }

    /**
     * 压缩到指定的文件中
     */
    private CompressResult compressToFile(File file, File fileTemp) throws IOException {
        CompressResult compressResult;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
        // calculateInSampleSize reads; no pixels are loaded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = calculateInSampleSize(options);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            // The second pass decodes the pixels at the chosen sample size; an out-of-memory error
            // or a null bitmap returns the original file instead.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return buildResult(file, file.length());
        }
        if (bitmap == null) {
            return buildResult(file, file.length());
        }

        FileOutputStream baos = new FileOutputStream(fileTemp);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } finally {
            baos.close();
        }
        // The bitmap is passed on so handleCompressed can either recycle it or scale it once more.
        compressResult = handleCompressed(fileTemp, bitmap, file);
        return compressResult;
    }

    /**
     * Odd sides are first rounded up to even, then the short/long ratio picks the rule: 4000x3000
     * gives ratio 0.75 and long side 4000, so 2; 1080x1920 gives ratio 0.5625, so 1920/2560 = 0,
     * which is raised to 1; narrower images go to calcSampleSize.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        width = (width % 2 == 1) ? width + 1 : width;
        height = (height % 2 == 1) ? height + 1 : height;
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        float scale = ((float) shortSide / longSide);
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                inSampleSize = 1;
            } else if (longSide >= 1664 && longSide < 5990) {
                inSampleSize = 2;
            } else if (longSide > 5990 && longSide < 30000) {
                inSampleSize = 4;
            } else {
                // Reached when the long side is 30000 or more, or exactly 5990; 32000 gives 12,
                // and 5990 gives 2.
                inSampleSize = longSide / 2560 == 0 ? 1 : longSide / 2560;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            inSampleSize = longSide / 2560 == 0 ? 1 : longSide / 2560;
        } else {
            inSampleSize = calcSampleSize(scale, longSide);
        }
        return inSampleSize;
    }

    private int calcSampleSize(float scale, long longSide) {
        int sampleSize;
        // This is longSide*scale/1280 rounded up: 1000x4000 gives 0.78, which rounds up to 1 and
        // is then forced to 2; 3000x12000 gives 2.34, so 3.
        sampleSize = (int) Math.ceil(longSide / (1280.0 / scale));
        if (sampleSize == 1) {
            sampleSize = 2;
        }
        return sampleSize;
    }


    /**
     * Overwrites and returns the single shared result, so a caller that keeps an earlier result
     * sees its file and size change on the next call.
     */
    private CompressResult buildResult(File file, long size) {
        if (result == null) {
            result = new CompressResult(file, size);
        } else {
            result.setFile(file);
            result.setSize(size);
        }
        return result;
    }

    /**
     * 只通过采样压缩了图片大小
     * 图片大小还不在期望范围内
     */
    private CompressResult handleCompressed(File file, Bitmap bitmap
            , File origin) throws IOException {
        CompressResult compressResult;
        // 9 MB threshold for the re-encoded file; at or below it, the bitmap is recycled and the
        // temp file becomes the result.
        if (file != null && isFileLargerThan(file, 9)) {
            compressResult = saveScaledBitmap(bitmap, file, origin);
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            compressResult = buildResult(file, file.length());
        }
        return compressResult;
    }

    /**
     * 0.95缩放产生新的文件
     */
    private CompressResult saveScaledBitmap(Bitmap bitmap, File f, File originFile) throws IOException {
        CompressResult compressResult = null;
        // The oversized temp file is deleted first, then rewritten at the same path from a bitmap
        // scaled to 95% on each side; for example, 4000x3000 becomes 3800x2850.
        deleteTempFile(f);
        Bitmap thumb = bitmap;
        int inHeight = thumb.getHeight();
        int inWidth = thumb.getWidth();
        FileOutputStream out = null;
        Matrix matrix;
        try {
            matrix = new Matrix();
            matrix.setScale(0.95f, 0.95f);
            thumb = Bitmap.createBitmap(thumb, 0, 0, inWidth, inHeight, matrix, true);
            out = new FileOutputStream(f);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            compressResult = buildResult(f, f.length());
        } catch (OutOfMemoryError e) {
            BLog.e("PaintingImagePushCompress", e.getMessage());
            compressResult = buildResult(originFile, originFile.length());
        } finally {
            if (out != null) {
                out.close();
            }
            // The source bitmap is recycled on every path out of this method, including after an
            // out-of-memory error.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return compressResult;
    }

    /***
     * 删除已生成了的依然大于期望值的缩略图文件
     */
    private void deleteTempFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
            BLog.i("PaintingImagePushCompress", "删除文件为: " + file.getAbsolutePath());
        }
    }


    // size is given in megabytes
    private boolean isFileLargerThan(File file, int size) {
        // size << 10 converts megabytes to kilobytes and is compared with the length in whole
        // kilobytes, so 8 means more than 8192 KB; a size of zero or less always returns false.
        if (size > 0 && ((file.length() / 1024) > (size << 10))) {
            BLog.i("PaintingImagePushCompress", file.length() / 1024 + "kb");
            return true;
        }
        return false;
    }

    /**
     * Returns only a path with a random UUID name ending in .temp; the FileOutputStream that
     * writes to it creates the file. Throws IOException when the image_cache folder cannot be
     * made, and returns null when getExternalCacheDir gave null.
     */
    public File createTempFile(Context context) throws IOException {
        File externalCacheDir = context.getExternalCacheDir();
        File tempDir = new File(externalCacheDir, "image_cache");
        if (tempDir != null && (tempDir.exists() || tempDir.mkdirs())) {
            ;// ok
        } else {
            if (tempDir == null) {
                throw new IOException("Can not get cache dir!");
            } else {
                throw new IOException("Cache directory create failed!");
            }
        }
        File cacheFile = new File(tempDir, UUID.randomUUID().toString() + ".temp");
        if (externalCacheDir == null)
            return null;


        return cacheFile;
    }
}
