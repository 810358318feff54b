/*
 * Prepares a picked image file: GIFs are returned unchanged with their display size. Other images
 * are downscaled toward a 1280-pixel limit, turned upright from their EXIF orientation and written
 * as JPEG at quality 90 to a randomly named file in the external cache. compressToCache validates
 * the source and chooses the path. compressImage decodes twice, first bounds only, then pixels
 * with a sample size, before a Matrix scales and rotates the result. Reported sizes are in
 * displayed orientation, so width and height swap for 90 and 270 degree photos.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 实现对换起图片的压缩
 */
public class ImageCompressor {

    /**
     * Pixel limit for the side that gets scaled; long images with an aspect ratio above 2 can keep
     * one side beyond it.
     */
    private static final int MAX_WIDTH = 1280;

    // 压缩图片
    public static CacheFile compressImage(File file, File dest) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for an
        // undecodable file they stay non-positive, and the check below turns that into an
        // IOException.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int degree = readExifRotation(file);
        boolean isRorate = (degree == 90 || degree == 270);
        int srcW;
        int srcH;
        // srcW and srcH are in displayed orientation, so a 90 or 270 degree photo swaps the stored
        // width and height.
        if(!isRorate) {
            srcW = options.outWidth;
            srcH = options.outHeight;
        } else {
            srcW = options.outHeight;
            srcH = options.outWidth;
        }
        if (srcW <= 0 || srcH <= 0) {
            throw new IOException("Bitmap decode failed!");
        }

        int w = srcW;
        int h = srcH;

        // w and h are the target size; both stay at the source size when neither side exceeds
        // 1280.
        if ((w > MAX_WIDTH || h > MAX_WIDTH)) {
            float scale;
            if (w > MAX_WIDTH && h <= MAX_WIDTH) {
                scale = w * 1.0f / h;
                // 只有一边超限且不是长图时才按比例缩小，长图保持原尺寸
                if (scale <= 2) {
                    w = MAX_WIDTH;
                    // Height keeps the aspect ratio: 1600x1000 has ratio 1.6, so it becomes 1280 x
                    // (1000/1600*1280) = 1280x800.
                    h = (int) (h * 1.0f / srcW * MAX_WIDTH);
                }
            } else if (h > MAX_WIDTH && w <= MAX_WIDTH) {
                // Mirror of the width case: 900x1500 has ratio about 1.67, so h becomes 1280 and w
                // = 900/1500*1280 = 768.
                scale = h * 1.0f / w;
                if (scale <= 2) {
                    h = MAX_WIDTH;
                    w = (int) (w * 1.0f / srcH * MAX_WIDTH);
                }
            } else if (w > MAX_WIDTH && h > MAX_WIDTH) {
                scale = w * 1.0f / h;
                // 两边都超限的长图，把短边压到上限
                if (scale > 2) {
                    // Example: 4000x1500 gives h = 1280 and w = (int)(4000/1500*1280) = 3413, so
                    // the long side stays above the limit.
                    h = MAX_WIDTH;
                    w = (int) (w * 1.0f / srcH * MAX_WIDTH);
                } else if (h * 1.0f / w > 2) {
                    w = MAX_WIDTH;
                    h = (int) (h * 1.0f / srcW * MAX_WIDTH);
                } else {
                    // Neither ratio exceeds 2, so the longer side becomes 1280; for example,
                    // 3000x2000 becomes 1280x853.
                    if (srcW >= srcH) {
                        h = (int) (h * 1.0f / srcW * MAX_WIDTH);
                        w = MAX_WIDTH;
                    } else {
                        w = (int) (w * 1.0f / srcH * MAX_WIDTH);
                        h = MAX_WIDTH;
                    }
                }
            }
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Integer division gives a coarse subsample factor; for example, 4000/1280 = 3. The
        // decoder rounds it down to a power of two, and the Matrix scale below does the rest.
        // Unscaled images get 1 and decode at full size.
        decodeOptions.inSampleSize = srcW / w;
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
        // The scale uses the decoded side that becomes the display width (the stored height for 90
        // or 270 degrees), so the output width ends near w.
        float scale = 1.0f * w / (isRorate ? bm.getHeight() : bm.getWidth());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // Scaling comes before rotation; rotating by the EXIF degree turns the pixels upright, and
        // createBitmap with filtering smooths the resize.
        m.postRotate(degree);
        Bitmap rotaedBitmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        FileOutputStream fos = new FileOutputStream(dest);
        boolean compressed = rotaedBitmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        // The stream is closed before the result check, so the file handle is released on a false
        // result too.
        fos.close();
        if (!compressed) {
            throw new IOException("Bitmap compress failed!");
        }
        // Returns the written file with its byte length and the computed target size.
        return new CacheFile(dest, dest.length(), w, h);
    }

    /**
     * Maps the EXIF orientation tag to degrees: a missing tag, normal or any mirrored value gives
     * 0; an unreadable file throws IOException.
     */
    private static int readExifRotation(File imageFile) throws IOException {
        int degree = 0;
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Rejects missing files and directories. GIFs are returned untouched, because compressing them
     * to JPEG would drop their animation. Every other image is compressed into a new UUID-named
     * .jpg, and the cache directory is created if needed.
     */
    public static CacheFile compressToCache(Context context, @NonNull File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("srcFile not exists!");
        }
        if (file.isDirectory()) {
            throw new IOException("srcFile is a directory!");
        }
        // The match ignores case, so both the "GIF" signature result and a ".gif" extension
        // fallback take this branch.
        if (detectImageType(file).equalsIgnoreCase("gif")) {
            Pair2<Integer, Integer> size = getImageSize(file);
            return new CacheFile(file, file.length(), size.first, size.second);
        } else {
            File cacheDir = getCacheDir(context);
            if (cacheDir == null) {
                throw new IOException("Can not get cache dir!");
            }
            // Creation is tried only when the directory is missing, and a failure aborts with an
            // IOException.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new IOException("Cache directory create failed!");
            }
            return compressImage(file, new File(cacheDir, UUID.randomUUID().toString() + ".jpg"));
        }
    }

    private static File getCacheDir(Context context) {
        // Null when shared external storage is unavailable, which compressToCache turns into an
        // IOException.
        File extCacheDir = context.getExternalCacheDir();
        if (extCacheDir == null) {
            return null;
        }
        return new File(extCacheDir, "image_cache");
    }

    @NonNull
    private static String detectImageType(File file) {
        String type = "";
        byte[] buf = new byte[10];
        try {
            FileInputStream fis = new FileInputStream(file);
            int rd;
            try {
                // A single read can return fewer than 10 bytes, which skips the signature checks
                // and goes to the extension fallback.
                rd = fis.read(buf);
            } finally {
                fis.close();
            }
            if (rd == buf.length) {
                if (buf[0] == 0x47 && buf[1] == 0x49 && buf[2] == 0x46) {
                    type = "GIF";
                } else if (buf[1] == 0x50 && buf[2] == 0x4E && buf[3] == 0x47) {
                    type = "PNG";
                } else if (buf[6] == 0x4A && buf[7] == 0x46 && buf[8] == 0x49 && buf[9] == 0x46) {
                    type = "JPG";
                }
            }
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(type)) {
            type = getFileExtension(file.getPath());
        }
        return type;
    }

    @NonNull
    private static String getFileExtension(String fileName) {
        // Example: "/a/b.JPG" gives "JPG", and a path without a dot gives an empty string.
        int extensionIndex = fileName.lastIndexOf('.');
        return extensionIndex >= 0 ? fileName.substring(extensionIndex + 1) : "";
    }

    /**
     * Same bounds-only decode and EXIF swap as compressImage, so a GIF's reported size is in
     * displayed orientation.
     */
    private static Pair2<Integer, Integer> getImageSize(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int degree = readExifRotation(file);
        boolean isRotate = (degree == 90 || degree == 270);
        if (!isRotate) {
            return new Pair2<>(options.outWidth, options.outHeight);
        } else {
            return new Pair2<>(options.outHeight, options.outWidth);
        }
    }
}
