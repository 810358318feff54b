/*
 * Static helpers that decode, scale, crop, blur and JPEG-compress Android bitmaps and save the
 * result to an external cache folder. The upload path is uriToCompressedFile. loadBitmapFromUri
 * decodes the whole image, compressIfLarge divides both sides by the square root of how far its
 * JPEG size exceeds a KB target, and saveBitmapToCache lowers JPEG quality until the bytes fit,
 * then writes them under a random UUID name. compressToJpegBytes (when asked), scaleBitmap and
 * cropToAspectRatio recycle their input, so callers must not reuse a bitmap after passing it to
 * them.
 */
package app.player;

import com.bilibili.api.base.util.ApiLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BitmapUtil {

    /**
     * Decodes in two passes. calculateSampleSize reads only the bounds, then the real decode uses
     * that factor with RGB_565, which stores two bytes per pixel instead of four. The result is
     * null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {

        final int sampledSize = calculateSampleSize(path, maxWidth, maxHeight);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampledSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
     * pixels. The int cast drops the fraction of the scale, so 2.7 becomes 2. An unreadable file
     * reports -1 for both sides, which computeScale turns into 1.
     */
    private static int calculateSampleSize(String path, float maxWidth, float maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final double scale = computeScale(maxWidth, maxHeight, options.outWidth, options.outHeight);

        return (int) scale;
    }

    /**
     * Keeps the aspect ratio by deriving the width from the requested height. For example,
     * 1920x1080 with dstHeight 540 gives 1920*540/1080 = 960. The zero checks guard that division.
     */
    public static Bitmap loadScaledBitmap(String url, int dstHeight) {

        Bitmap src = BitmapFactory.decodeFile(url);
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        int dstWidth;
        dstWidth = (int) ((float) (src.getWidth() * dstHeight) / src.getHeight());
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
    }

    /**
     * Returns how many times the source exceeds the target box, never less than 1. When width >=
     * height, it divides width by dstHeight and height by dstWidth, keeps the larger and rounds it
     * with Math.rint. For portrait sources, it divides width by dstWidth and height by dstHeight
     * and keeps the larger unrounded. Example: 4000x3000 into 1080x1920 gives 4000/1920 ≈ 2.08 and
     * 3000/1080 ≈ 2.78, so 3.0.
     */
    public static double computeScale(float dstWidth, float dstHeight, float width, float height) {
        double scale = 1;

        if (width >= height) {
            float targetScaleWidth = 0, targetScaleHeight = 0;
            targetScaleWidth = width / dstHeight;
            targetScaleHeight = height / dstWidth;
            if (targetScaleWidth >= targetScaleHeight) {
                scale = Math.rint(targetScaleWidth);
            } else {
                scale = Math.rint(targetScaleHeight);
            }
        } else {
            float widthScale = width / dstWidth;
            float heightScale = height / dstHeight;
            if (widthScale >= heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }
        }

        // Catches results such as rint(0.4) = 0 or the negative ratios from -1 bounds.
        if (scale <= 0)
            scale = 1;

        return scale;
    }

    /**
     * Returns the written file. It returns null when the bitmap is null or recycled, when there is
     * no external cache, or when writing fails. compressToJpegBytes runs with recycling on, so the
     * bitmap is unusable after this call.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap, int limitPicSizeOfKB) {

        File dir = getReportImageDir(context);
        if (bitmap == null || bitmap.isRecycled() || dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File newFile = new File(dir, UUID.randomUUID().toString());
        if (!newFile.exists()) {
            byte[] bytes = compressToJpegBytes(bitmap, limitPicSizeOfKB, true);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(newFile);
                out.write(bytes);
                return newFile;
            } catch (FileNotFoundException e) {
                ErrorReporter2.report(e);
            } catch (IOException e) {
                ErrorReporter2.report(e);
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds a path only and does not create the folder, which is why saveBitmapToCache calls
     * mkdirs.
     */
    private static File getReportImageDir(Context context) {

        if (context == null) {
            return null;
        }

        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }

        return new File(cacheDir.getAbsolutePath() + "/reportImage/");
    }

    /**
     * Encodes at quality 95, then re-encodes while the JPEG exceeds limitPicZie kilobytes. Quality
     * drops by 50 while the size is over ten times the limit, by 20 while over twice the limit,
     * and by 5 otherwise. With a 300 KB limit and 700 KB first output, quality goes to 75, then
     * falls in steps of 5. Once quality would reach 0 or below, the last, still oversized, bytes
     * are returned. A null bitmap gives null.
     */
    public static byte[] compressToJpegBytes(Bitmap targetBitmap, int limitPicZie, boolean isRecycleBitmap) {

        final int limitPicSizeOfBytes = limitPicZie * 1024;
        int quality = 95;

        if (targetBitmap != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);

            byte[] bytes = outStream.toByteArray();
            int PicFileSize = outStream.toByteArray().length;
            while (PicFileSize > limitPicSizeOfBytes) {

                if (PicFileSize > limitPicSizeOfBytes * 10) {
                    quality = quality - 50;
                }else if (PicFileSize > limitPicSizeOfBytes * 2) {
                    quality = quality - 20;
                } else {
                    quality = quality - 5;
                }

                if (quality <= 0) {
                    break;
                }

                outStream.reset();
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                bytes = outStream.toByteArray();
                PicFileSize = outStream.toByteArray().length;
                Log.d("imgutil", "qualityZip " + quality + "%");
                Log.d("imgutil", "PicFileSize " + PicFileSize / 1024 + " Kb");
            }

            // Recycling waits until after the final encode, because compress needs live pixels.
            if (isRecycleBitmap) {
                targetBitmap.recycle();
            }
            try {
                outStream.close();
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            return bytes;
        } else {
            return null;
        }
    }

    /**
     * The same KB limit drives both the pixel downscale and the byte-size loop. A null from
     * loadBitmapFromUri passes through and yields a null file.
     */
    public static File uriToCompressedFile(final Context context, final Uri uri, final int limitPicZie) {

        Bitmap bitmap = loadBitmapFromUri(context, uri);
        bitmap = compressIfLarge(bitmap, limitPicZie);
        File output = saveBitmapToCache(context, bitmap, limitPicZie);
        return output;
    }

    /**
     * Measures the bitmap as a quality-100 JPEG against a target of 500 KB, or twice the limit
     * when that is smaller. Side lengths are divided by the square root of the excess because
     * pixel count grows with the square of the side. Example: limit 200 gives target 400; a 1600
     * KB encoding gives ratio 4 and scale 2, so 4000x3000 becomes 2000x1500.
     */
    public static Bitmap compressIfLarge(Bitmap targetBitmap, int limitPicZie) {
        if (targetBitmap != null) {
            // 太大则按一定比例缩放
            int stableValue = 500;
            if (limitPicZie * 2 < stableValue) {
                stableValue = limitPicZie * 2;
            }
            double targetSizeRatio = stableValue;

            int quality = 100;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            // Integer division truncates to whole kilobytes before the value widens to double.
            double PicSizeBeforeZip = outStream.toByteArray().length / 1024;
            Log.d("imgutil", "PicSizeBeforeZip " + PicSizeBeforeZip + " KB");

            if (PicSizeBeforeZip > targetSizeRatio) {
                double scale = (double) PicSizeBeforeZip / (double) targetSizeRatio;
                scale = Math.sqrt(scale);
                targetBitmap = resizeBitmap(targetBitmap, (double) targetBitmap.getWidth() / scale, (double) targetBitmap.getHeight() / scale);
            }
        }
        return targetBitmap;
    }

    //把原始图片按照指定的图片宽度和高度进行压缩
    public static Bitmap resizeBitmap(Bitmap originImage, double newWidth,
                                      double newHeight) {
        // Targets are raised to at least 470x293, so smaller sources get enlarged. The axes scale
        // independently, so the aspect ratio changes when the targets' proportions differ from the
        // source. On OutOfMemoryError the original bitmap comes back.
        if (newWidth < 470) {
            newWidth = 470;
        }
        if (newHeight < 293) {
            newHeight = 293;
        }
        float width = originImage.getWidth();
        float height = originImage.getHeight();
        Log.d("imgutil", "PicCrop " + width + "X" + height + "PicFinal" + newWidth + "X" + newHeight);

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = originImage;
        try {
            resizedBitmap = Bitmap.createBitmap(originImage, 0, 0,
                    (int) width, (int) height, matrix, true);
        } catch (OutOfMemoryError e) {
            ApiLog.reportError("LiveBitmapUtil.zoomImage.OutOfMemoryError", e.getMessage().toLowerCase());
        }
        return resizedBitmap;
    }

    /**
     * Reads only the image header through the content resolver and requires both sides to meet the
     * minimums. Any open, read or argument failure counts as not large enough, and an undecodable
     * stream leaves -1 sizes that fail the check.
     */
    public static boolean isImageLargeEnough(final Context context, final Uri uri,
                                             final int limitPicWidth, final int limitPicHeight) {
        boolean isImageLargeEnough;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int width = options.outWidth;
            int height = options.outHeight;

            Log.d("imgutil", "PicoriginalWidth" + width);
            Log.d("imgutil", "PicoriginalHeight" + height);

            isImageLargeEnough = width >= limitPicWidth && height >= limitPicHeight;

            if (!isImageLargeEnough) {
                return false;
            }
        } catch (FileNotFoundException e) {

            return false;
        } catch (IOException e) {

            return false;
        } catch (NullPointerException e) {
            ApiLog.reportEvent("Uri", uri + ":" + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            ApiLog.reportEvent("Uri", uri + ":" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Scales both sides by ratio, so 0.5 turns 800x600 into 400x300. The source is recycled only
     * when createBitmap returned a different object; at ratio 1 it can return the source itself.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        if (origin != null && !origin.equals(newBM) && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Blurs a copy with RenderScript's intrinsic blur at radius 10 (the intrinsic accepts up to
     * 25) and leaves the input untouched. Element.U8_4 means four 8-bit channels, which matches
     * ARGB_8888. Every call creates and destroys its own RenderScript context.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        //Copy the bitmap to hold the blurred result
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Reusing the input's type gives the output the same size and format as outBitmap, which
        // the copyTo below relies on.
        Allocation allOut = Allocation.createTyped(rs, allIn.getType());

        //Set the radius of the blur
        blurScript.setRadius(10.0f);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        //After finishing everything, we destroy the Renderscript.
        allIn.destroy();
        allOut.destroy();
        rs.destroy();
        blurScript.destroy();
        return outBitmap;
    }

    /**
     * Decodes the full image at inSampleSize 1 in RGB_565. An unopenable or unreadable uri is only
     * logged and yields null.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap selectedImage = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream is = context.getContentResolver().openInputStream(uri);
            selectedImage = BitmapFactory
                    .decodeStream(is, null, opts);
            is.close();
        } catch (FileNotFoundException e) {
            Log.d("imgutil", "getBitmapFormUri" + e.getMessage().toString());
        } catch (IOException e) {
            Log.d("imgutil", "getBitmapFormUri" + e.getMessage().toString());
        }
        return selectedImage;
    }


    //按指定宽高比居中裁剪
    public static Bitmap cropToAspectRatio(final Bitmap srcBitmap, int widthRatio, int heightRatio) {

        // Cuts the largest centered region with the widthRatio:heightRatio shape. Too-wide sources
        // lose equal strips left and right; others lose top and bottom. Example: 1920x1080 to 1:1
        // has ratio 1.78 > 1, giving 1080x1080 starting at x = 420. The source is recycled
        // afterwards.
        Bitmap resultBitmap = null;

        if (srcBitmap == null) {
            return resultBitmap;
        }

        float needRatio = (float) widthRatio / heightRatio;
        float realRatio = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
        if (realRatio > needRatio) {
            resultBitmap = Bitmap.createBitmap(srcBitmap, (int) ((srcBitmap.getWidth() - srcBitmap.getHeight() * needRatio) / 2), 0, (int) (srcBitmap.getHeight() * needRatio), srcBitmap.getHeight());
        } else {
            resultBitmap = Bitmap.createBitmap(srcBitmap, 0, (int) ((srcBitmap.getHeight() - srcBitmap.getWidth() / needRatio) / 2), srcBitmap.getWidth(), (int) (srcBitmap.getWidth() / needRatio));
        }

        if (!srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        return resultBitmap;
    }

    /**
     * Keeps a full-width band covering fraction of the height, taken from the top or the bottom.
     * With height 1000 and fraction 0.3, that is rows 0–299 or 700–999. The source is not recycled
     * here.
     */
    public static Bitmap cropByRatio(final Bitmap srcBitmap, float fraction, boolean isTop) {

        Bitmap dstBitmap = null;
        if (isTop) {
            dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), (int) (srcBitmap.getHeight() * fraction));
        } else {
            dstBitmap = Bitmap.createBitmap(srcBitmap, 0, (int) (srcBitmap.getHeight() * (1 - fraction)), srcBitmap.getWidth(), (int) (srcBitmap.getHeight() * fraction));
        }

        return dstBitmap;
    }

}
