/*
 * Static bitmap helpers that compress to a JPEG size budget, decode from a URL or a file with
 * subsampling, scale or crop thumbnails, and save bitmaps as JPEG files. calculateScale is shared
 * by decodeFile, to pick a sample size, and by createThumbnail, to size the scaled bitmap. A
 * scaleType of 2 means center crop, using the larger ratio, and any other value means center
 * inside, using the smaller ratio. The decoding methods do blocking I/O.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapUtils2 {

    @Nullable
    public static byte[] compressToLimit(@Nullable Bitmap bitmap, int limit, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int length = baos.size();
        while (length > limit && quality > 0) {
            // The step size grows with how far the output overshoots the limit.
            if (length > limit * 10) {
                quality -= 30;
            } else if (length > limit * 5) {
                quality -= 20;
            } else {
                quality -= 10;
            }
            // Clamping makes the last attempt exactly quality 0, after which the loop ends.
            quality = Math.max(quality, 0);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            length = baos.size();
        }
        // Recycling waits until after the loop, since every pass encodes the bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] data = baos.toByteArray();
        StreamUtils.closeQuietly(baos);
        return data;
    }

    @Nullable
    @WorkerThread
    public static Bitmap decodeUrl(@Nullable final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream input = null;
        try {
            input = new URL(url).openStream();
            // Decoding happens only when available() reports under 51,200 bytes, and otherwise
            // null is returned.
            if (input.available() < (50 << 10)) { //do not decode image large than 50k
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            // Any IOException, including a malformed URL, is logged and leads to a null result.
            Log.d("BShare.bmpUtil", "decode url error", e);
        } finally {
            StreamUtils.closeQuietly(input);
        }
        return bitmap;
    }

    @Nullable
    @WorkerThread
    public static Bitmap decodeFile(@Nullable String path, DecodeSize size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Without a positive target size, the file is decoded at full size with default options.
        if (size == null || size.width <= 0 || size.height <= 0) {
            return BitmapFactory.decodeFile(path);
        }
        Log.d("BShare.bmpUtil", "start decode file");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Log.d("BShare.bmpUtil", "finish decode file");
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateSampleSize(float rawWidth, float rawHeight, DecodeSize size) {
        // fakeScale is the source-to-target shrink factor. Take a 4000x3000 source, a 1080x1920
        // target and no orientationAware: the ratios are 0.36 and 0.48, so the scale is 0.36 and
        // fakeScale is 2.78. Its fraction of 0.78 is at least 0.6, so 3.78 is truncated to a
        // sample size of 3.
        final float fakeScale = 1 / calculateScale(rawWidth, rawHeight, size);
        Log.d("BShare.bmpUtil", String.format("preDecodeFile: fakeScale(%s)", fakeScale));
        int inSampleSize;
        // scale type 2 is center crop
        if (size.scaleType == 2) {
            // Center crop rounds up only at a fraction of 0.7 or more, otherwise it truncates.
            // Truncating keeps the decoded image at least as large as the target.
            inSampleSize = (int) ((fakeScale > 1 && fakeScale % 1 >= 0.7f) ? (fakeScale + 1) : fakeScale);
        } else {
            inSampleSize = (int) ((fakeScale > 1 && fakeScale % 1 >= 0.6f) ? (fakeScale + 1) : fakeScale);
        }
        // A source smaller than the target gives fakeScale below 1, which truncates to 0 and is
        // raised to 1 here.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        Log.d("BShare.bmpUtil", String.format("preDecodeFile: inSampleSize(%s)", inSampleSize));
        return inSampleSize;
    }

    private static float calculateScale(float rawWidth, float rawHeight, DecodeSize size) {
        final float dWidth;
        final float dHeight;
        // Taking the larger ratio makes both sides cover the target. A 2000x1000 source with a
        // 500x500 target gives max(0.25, 0.5) = 0.5.
        if (size.scaleType == 2) {
            dWidth = size.width;
            dHeight = size.height;
            final float result = Math.max(dWidth / rawWidth, dHeight / rawHeight);
            Log.d("BShare.bmpUtil", String.format("decodeScale: center_crop, sw(%s) sh(%s) dw(%s) dh(%s), result(%s)", rawWidth, rawHeight, dWidth, dHeight, result));
            return result;
        } else {
            // Without orientationAware, short side is matched to short side and long to long, so a
            // portrait target fits a landscape source.
            dWidth = !size.orientationAware ? Math.min(size.width, size.height) : size.width;
            dHeight = !size.orientationAware ? Math.max(size.width, size.height) : size.height;
            final float sWidth = !size.orientationAware ? Math.min(rawWidth, rawHeight) : rawWidth;
            final float sHeight = !size.orientationAware ? Math.max(rawWidth, rawHeight) : rawHeight;
            final float result = Math.min(dWidth / sWidth, dHeight / sHeight);
            Log.d("BShare.bmpUtil", String.format("decodeScale: center_inside, sw(%s) sh(%s) dw(%s) dh(%s), result(%s)", sWidth, sHeight, dWidth, dHeight, result));
            return result;
        }
    }

    @Nullable
    public static Bitmap createThumbnail(Bitmap input, DecodeSize size, boolean recycle) {
        if (input == null || input.isRecycled()) {
            return null;
        }
        Log.d("BShare.bmpUtil", "start decode thumb");
        final float sWidth = input.getWidth();
        final float sHeight = input.getHeight();
        final float dWidth = size.width;
        final float dHeight = size.height;

        if (sWidth != dWidth || sHeight != dHeight) {
            final float scale = calculateScale(sWidth, sHeight, size);
            final float width = sWidth * scale;
            final float height = sHeight * scale;
            if (size.scaleType == 2) {
                // For example, 2000x1000 at scale 0.5 becomes 1000x500. That gives an xOffset of
                // 250, a yOffset of 0 and a 500x500 crop.
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, (int) width, (int) height, false);
                Log.d("BShare.bmpUtil", String.format("decodeThumb: center_crop, create scaled bitmap w(%s) h(%s)", width, height));
                if (scaledBitmap != null) {
                    // createScaledBitmap can hand back the input itself, so the input is recycled
                    // only when a new bitmap was made.
                    if (recycle && scaledBitmap != input) {
                        input.recycle();
                    }
                    final float xOffset = Math.max(0, (width - dWidth) / 2f);
                    final float yOffset = Math.max(0, (height - dHeight) / 2f);
                    final float cropWidth = Math.min(dWidth, scaledBitmap.getWidth());
                    final float cropHeight = Math.min(dHeight, scaledBitmap.getHeight());
                    final Bitmap cropBitmap = Bitmap.createBitmap(scaledBitmap, (int) xOffset, (int) yOffset, (int) cropWidth, (int) cropHeight);
                    Log.d("BShare.bmpUtil", String.format("decodeThumb: center_crop, crop bitmap xOff(%s) yOff(%s) w(%s) h(%s)", xOffset, yOffset, cropWidth, cropHeight));
                    // This check skips an input that was already recycled above.
                    if (recycle && !input.isRecycled()) {
                        if (input != cropBitmap) {
                            input.recycle();
                        }
                    }
                    // The scaled bitmap is only an intermediate and is freed unless it is the
                    // input or the returned crop.
                    if (scaledBitmap != input && scaledBitmap != cropBitmap) {
                        scaledBitmap.recycle();
                    }
                    return cropBitmap;
                }
            } else {
                // At a scale of 1 or more the input is returned at its own size. Only a scale
                // below 1 creates a new bitmap.
                if (scale >= 1) {
                    Log.d("BShare.bmpUtil", "decodeThumb: center_inside, skip create scale bitmap");
                    return input;
                } else {
                    // The dimensions are truncated to whole pixels by the int cast.
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, (int) width, (int) height, false);
                    Log.d("BShare.bmpUtil", String.format("decodeThumb: center_inside, create scaled bitmap w(%s) h(%s)", width, height));
                    if (recycle && scaledBitmap != input) {
                        input.recycle();
                    }
                    return scaledBitmap;
                }
            }
        }
        return input;
    }

    @Nullable
    public static File saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File saveDir = new File(path);
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            return null;
        }
        // The name is a random UUID with no extension, and the whole JPEG is encoded in memory
        // before writing.
        File file = new File(saveDir, UUID.randomUUID().toString());
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            byteStream.writeTo(fileOutputStream);
            // The finally block still closes both streams before this return completes.
            return file;
        } catch (FileNotFoundException e) {
            Log.d("BShare.bmpUtil", "saveBitmapToExternal:file not found", e);
        } catch (IOException e) {
            Log.d("BShare.bmpUtil", "saveBitmapToExternal:io exception", e);
        } finally {
            try {
                byteStream.flush();
                byteStream.close();
            } catch (IOException e) {
                Log.d("BShare.bmpUtil", "saveBitmapToExternal: close byte stream error", e);
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.d("BShare.bmpUtil", "saveBitmapToExternal: close file stream error", e);
                }
            }
        }
        // Reached after any open or write failure.
        return null;
    }
}
