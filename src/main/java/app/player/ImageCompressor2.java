/*
 * Shrinks large local images before they are used. Files up to 8 MB come back as they are; larger
 * ones are decoded with a sample size chosen from their aspect ratio and longer side, written as
 * JPEG into a new file under the external cache, and if that file is still over 9 MB the bitmap is
 * scaled by 0.95 and written once more. Decoding failures fall back to the original file. Every
 * result goes through the one CompressResult held by the singleton, so each call overwrites the
 * object the previous call returned.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

/**
 * 图片压缩
 */

public class ImageCompressor2 {
    /**
     * Created lazily under a class lock in getInstance.
     */
    private static ImageCompressor2 instance = null;
    /**
     * Reused for every result; a caller that needs to keep a result must copy its values before
     * the next compression.
     */
    private CompressResult result = new CompressResult(null, 0);

    private ImageCompressor2() {

    }

    public static ImageCompressor2 getInstance() {
        synchronized (ImageCompressor2.class) {
            if (instance == null) {
                instance = new ImageCompressor2();
            }
        }

        return instance;
    }

    /**
     * 图片压缩
     *
     * @param filePath ： 压缩前图片
     */
    public CompressResult compressImage(Context context, File filePath) throws IOException {
        //8M内，不压缩
        if (!isOverSize(filePath, 8)) {
            return updateResult(filePath, filePath.length());
        }

        // Throws IOException if the external cache directory is unavailable or cannot be created.
        return compressToFile(filePath, getCacheFile(context));
    }

    private CompressResult compressToFile(final File filePath, final File targetFile) throws IOException {
        Bitmap bm = null;

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath.getAbsolutePath(), newOpts);
        newOpts.inSampleSize = calculateSampleSize(newOpts);
        newOpts.inJustDecodeBounds = false;

        try {
            bm = BitmapFactory.decodeFile(filePath.getAbsolutePath(), newOpts);
        } catch (OutOfMemoryError ex2) {
            //如果是发生oom，则直接拿原图当压缩后的图
            return updateResult(filePath, filePath.length());
        }

        // A file that cannot be decoded is also returned unchanged.
        if (bm == null) {
            return updateResult(filePath, filePath.length());
        }

        FileOutputStream out = new FileOutputStream(targetFile);
        // Quality 100 keeps full JPEG quality, so any size reduction here comes from the sample
        // size alone.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        return resolveResult(targetFile, bm, filePath);
    }

    private int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        //保证最小值
        if (width % 2 == 1) {
            width += 1;
        }

        if (height % 2 == 1) {
            height += 1;
        }

        // area is the longer side in pixels and scale is the short side divided by the long side,
        // so 4000x3000 gives area 4000 and scale 0.75.
        int area = Math.max(width, height);
        float scale = ((float) Math.min(width, height)) / area;

        //高宽比在1-0.5625之间, X小于1664不降采样, 否则按区间取2或4, 其余按X/2560处理
        if (scale <= 1 && scale > 0.5625) {
            // Example: 4000x3000 falls in the first band and gets 2, 6000x4000 gets 4, and a long
            // side of exactly 5990 matches neither band and gets 5990/2560 = 2.
            if (area >= 1664) {
                if (area >= 1664 && area < 5990) {
                    sampleSize = 2;
                } else if (area > 5990 && area < 30000) {
                    sampleSize = 4;
                } else {
                    sampleSize = area / 2560 == 0 ? 1 : area / 2560;
                }
            }
            //高宽比在0.5625-0.5之间，X小于2560不降采样, 否则按X/2560处理
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Example: 4000x2200 has scale 0.55 and gets 4000/2560 = 1, so it is decoded at full
            // size.
            sampleSize = area / 2560 == 0 ? 1 : (area / 2560);

            //其余按 X/(1280/scale) 向上取整处理, 结果为1时取2
        } else {
            sampleSize = calcSampleSize(scale, area);
        }

        return sampleSize;
    }

    private int calcSampleSize(float scale, long area) {
        // Example: 4000x1000 has scale 0.25, so targetArea is 5120, ceil(4000/5120) is 1, and the
        // result becomes 2.
        double targetArea = 1280.0 / scale;
        int sampleSize = (int) Math.ceil(area / targetArea);
        sampleSize = sampleSize == 1 ? 2 : sampleSize;

        return sampleSize;
    }

    private CompressResult updateResult(File file, long size) {
        if (result == null) {
            result = new CompressResult(file, size);
        } else {
            result.setFile(file);
            result.setSize(size);
        }

        return result;
    }

    private CompressResult resolveResult(File targetFile, Bitmap bm, File filePath) throws IOException {
        CompressResult result;

        // Only a re-encoded file still over 9 MB is shrunk further; otherwise the bitmap is no
        // longer needed and is freed here.
        if (targetFile != null && isOverSize(targetFile, 9)) {
            result = compressBitmap(bm, targetFile, filePath);
        } else {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            result = updateResult(targetFile, targetFile.length());
        }

        return result;
    }

    private CompressResult compressBitmap(Bitmap bitmap, File targetFile, File filePath) throws IOException {
        // Deleted first so the 95 percent version takes the oversize file's place at the same
        // path.
        deleteFile(targetFile);

        CompressResult fileResult;
        FileOutputStream out = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        try {
            Matrix matrix = new Matrix();
            float scale = 0.95f;
            matrix.setScale(scale, scale);//w/h为0.95
            // The new bitmap is 95 percent of the width and height, with filtering on for a
            // smoother downscale.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            out = new FileOutputStream(targetFile);
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            fileResult = updateResult(targetFile, targetFile.length());
        } catch (OutOfMemoryError e) { //内存不足时退回原图
            BLog.e("PaintingImagePushCompress", e.getMessage());
            fileResult = updateResult(filePath, filePath.length());
        } finally {
            if (out != null) {
                out.close();
            }

            // The decoded bitmap is recycled on every path, including the out-of-memory fallback.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return fileResult;
    }

    private void deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
            BLog.i("PaintingImagePushCompress", "删除文件为: " + file.getAbsolutePath());
        }
    }

    private boolean isOverSize(File filePath, int size) {
        boolean overSize = false;

        // size is in megabytes: size << 10 turns it into kilobytes, so size 8 means more than 8192
        // KB, and a 9,000,000-byte file (8789 KB) counts as oversize. A size of 0 or less always
        // returns false.
        if (size > 0 && filePath.length() / 1024 > size << 10) {
            BLog.i("PaintingImagePushCompress", filePath.length() / 1024 + "kb");
            overSize = true;
        }

        return overSize;
    }

    private File getCacheFile(Context context) throws IOException {
        // Null when external storage is unavailable, which the check below turns into an
        // IOException.
        File cacheDir = context.getExternalCacheDir();
        File f = new File(cacheDir, "image_cache");

        if (cacheDir == null) {
            throw new IOException("Can not get cache dir!");
        } else if (!f.exists()) {
            if (!f.mkdirs()) {
                throw new IOException("Cache directory create failed!");
            }
        }

        // A random UUID name keeps each output from overwriting an earlier one.
        f = new File(f, UUID.randomUUID().toString() + ".jpg");
        if (cacheDir == null) {
            f = null;
        }

        return f;
    }
}
