/*
 * Static helpers for the image viewer. They compute crop rectangles and read matrix scale, look up
 * EXIF rotation, and register saved images with the media store or the media scanner. They also
 * pull a decoded bitmap out of the Fresco pipeline synchronously, and guess an image's suffix from
 * its decoded MIME type, falling back to the file name extension. The only shared state is the
 * cached texture limit, and no method depends on another being called first.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;

/**
 * Utilities for image file.
 */
public class ImageFileUtils {

    /**
     * Get maximum size in pixels of a bitmap that can be loaded into a texture.
     */
    public static int getMaxTextureSize() {
        // The GL query runs once and its result is cached in a static field; a zero result leaves
        // the cache empty, so the next call queries again.
        if (maxTextureSize == 0) {
            // 2048 is preloaded so that value stands if the query leaves the array untouched.
            int[] maxSize = new int[] { 2048 };
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            maxTextureSize = maxSize[0];
        }
        return maxTextureSize;
    }

    private static int maxTextureSize = 0;

    /**
     * Extract scaleX element from the matrix.
     */
    static float getMatrixScaleX(Matrix matrix) {
        // Matrix values are nine floats in row-major 3x3 order; only the x scale slot is read, so
        // rotation or skew in the matrix is not factored out.
        float[] elements = new float[9];
        matrix.getValues(elements);
        return elements[Matrix.MSCALE_X];
    }

    /**
     * Returns the centred sub-rectangle of sourceRect that has targetRect's aspect ratio and is as
     * large as fits, so scaling it by scale fills targetRect. Example: a 400x200 source (ratio 2)
     * and a 100x100 target (ratio 1) take the first branch, with scale = 100/200 = 0.5 and dx =
     * (400 - 200)/2 = 100, giving (100, 0, 300, 200).
     */
    public static RectF centerCropRect(RectF sourceRect, RectF targetRect) {
        float sourceRatio = sourceRect.width() * 1.0f / sourceRect.height();
        float targetRatio = targetRect.width() * 1.0f / targetRect.height();
        float dx = 0, dy = 0;
        float scale;
        // A wider source is fitted by height and trimmed equally left and right; otherwise it is
        // fitted by width and trimmed top and bottom.
        if (sourceRatio > targetRatio) {
            scale = targetRect.height() * 1.0f / sourceRect.height();
            dx = (sourceRect.width() - targetRect.width() / scale) / 2;
        } else {
            scale = targetRect.width() * 1.0f / sourceRect.width();
            dy = (sourceRect.height() - targetRect.height() / scale) / 2;
        }
        float leftX = sourceRect.left + dx;
        float topY = sourceRect.top + dy;
        float rightX = leftX + targetRect.width() / scale;
        float bottomY = topY + targetRect.height() / scale;
        return new RectF(leftX, topY, rightX, bottomY);

    }

    public static int divideRoundUp(int divident, int divisor) {
        // Integer ceiling for positive inputs: 10 and 4 give 9/4 + 1 = 3, while 8 and 4 give 7/4 +
        // 1 = 2.
        return (divident - 1) / divisor + 1;
    }

    /**
     * @return rotate degree of exif info.
     */
    public static int getExifRotation(File imageFile) throws IOException {
        // The constructor reads the file's EXIF data and may throw IOException, which is passed on
        // to the caller.
        ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
        int rotation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

        int degree = 0;

        // Only the four plain rotations map to degrees; mirrored or transposed orientations and
        // unknown values fall to the default and report 0.
        switch (rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }

        return degree;
    }

    // insert image file to android media store
    public static void insertImageIntoMediaStore(Context context, File imageFile, long timestamp,
            String type) {
        // use the current time if no valid timestamp is given
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        // The base values carry the name, path, size and second-based add and modify times, while
        // DATE_TAKEN below is stored in milliseconds.
        ContentValues values = buildImageContentValues(imageFile);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, type);

        Context appContext = context.getApplicationContext();
        ContentResolver cr = appContext.getContentResolver();
        // Inserts a new row into external images; the returned Uri is not kept, and no check is
        // made for an existing row with the same path.
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues buildImageContentValues(File data) {
        ContentValues values = new ContentValues();
        // MediaStore DATE_ADDED and DATE_MODIFIED are in seconds, hence the division by 1000.
        final long now = System.currentTimeMillis() / 1000;

        values.put(MediaStore.Images.ImageColumns.TITLE, data.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, data.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now);
        values.put(MediaStore.Images.ImageColumns.DATA, data.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, data.length());
        return values;
    }

    public static void scanMediaFile(Context context, File file) {
        // Every release except KitKat sends the scan broadcast; on KitKat the path is handed to
        // MediaScannerConnection with a wildcard MIME type and no completion callback.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } else {
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
                    new String[] { "*/*" }, null);
        }
    }

    public static Bitmap loadBitmap(String uri) {
        ImageRequest request = ImageRequest.fromUri(uri);
        // fetchDecodedImage starts the request, and getResult returns only what the data source
        // holds at the moment of the call; it does not wait for the decode, so null is returned if
        // nothing is ready yet.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        CloseableReference<CloseableImage> image = null;

        try {
            image = dataSource.getResult();
            if (image == null) {
                return null;
            }
            CloseableImage imageResult = image.get();
            // Decoded images that are not plain bitmaps fall through to the final null.
            if (imageResult instanceof CloseableBitmap) {
                CloseableBitmap bitmapImage = (CloseableBitmap) imageResult;
                // A copy, as the pooled bitmap may be reused once the reference is closed.
                Bitmap bitmap = bitmapImage.getUnderlyingBitmap();
                // The copy keeps the source bitmap's config and is immutable because the mutable
                // flag is false.
                return bitmap.copy(bitmap.getConfig(), false);
            }
        } finally {
            // The data source and the image reference are closed on every path, including the
            // early null return.
            CloseableReference.closeSafely(image);
            dataSource.close();
        }
        return null;
    }

    public static String getImageMimeType(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is parsed and no pixels are allocated;
        // outMimeType stays null when the file cannot be decoded.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        return bitmapOptions.outMimeType;
    }

    @NonNull
    private static String getFileExtension(String path) {
        String ext;
        // The last dot anywhere in the path is used, so "photo.jpg" yields "jpg" and "a.b/c"
        // yields "b/c"; a path with no dot gives an empty string, never null.
        int idx = path.lastIndexOf('.');
        if (idx >= 0) {
            ext = path.substring(idx + 1);
        } else {
            ext = "";
        }
        return ext;
    }

    public static String getImageSuffix(String path) {
        String mime = getImageMimeType(path);
        if (!TextUtils.isEmpty(mime)) {
            // A MIME type like image/png gives "png" and image/jpeg gives "jpeg"; any other
            // top-level type, or an undecodable file, falls back to the name extension.
            String[] array = mime.split("/");
            if ("image".equals(array[0])) {
                return array[1];
            }
        }
        return getFileExtension(path);
    }
}
