/*
 * Stateless helpers for viewing and saving images. They cover geometry for fitting an image into a
 * view within the GL texture limit, and file inspection: EXIF rotation, plus type from header
 * bytes or extension. They also register a saved file with MediaStore and the media scanner, and
 * read a decoded bitmap from the pipeline without waiting. The only shared state is the cached
 * texture size.
 */
package com.bilibili.bplus.imageviewer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageFileUtils {
    private static int maxTextureSize = 0;

    public static int getMaxTextureSize() {
        // Zero means not yet queried; the value is cached once the query returns nonzero.
        if (maxTextureSize == 0) {
            // Seeded with 2048 so that value is returned if the query writes nothing into the
            // array.
            int[] size = new int[]{2048};
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
            maxTextureSize = size[0];
        }

        return maxTextureSize;
    }

    static float getMatrixScaleX(Matrix matrix) {
        final float[] values = new float[9];
        matrix.getValues(values);
        // values[0] is the MSCALE_X entry; it equals the x scale only when the matrix has no
        // rotation or skew.
        return values[0];
    }

    /**
     * Returns the centered part of srcSize, in its own coordinates, that fills targetSize after
     * uniform scaling. Example: for src (0,0,400,200) and target 100x100, ratio 2 > 1, so scale =
     * 100/200 = 0.5. Then offsetX = (400 - 100/0.5)/2 = 100, giving (100,0,300,200).
     */
    public static RectF getCenterCropRect(RectF srcSize, RectF targetSize) {
        float srcAspectRatio = srcSize.width() * 1.0f / srcSize.height();
        float targetAspectRatio = targetSize.width() * 1.0f / targetSize.height();
        float scale;
        float offsetX = 0f;
        float offsetY = 0f;
        if (srcAspectRatio > targetAspectRatio) {
            // 目标更高
            scale = targetSize.height() * 1.0f / srcSize.height();
            offsetX = (srcSize.width() - targetSize.width() / scale) / 2.0f;
        } else {
            // Source narrower or equal in ratio: keep full width, crop top and bottom.
            scale = targetSize.width() * 1.0f / srcSize.width();
            offsetY = (srcSize.height() - targetSize.height() / scale) / 2.0f;
        }

        float x = srcSize.left + offsetX;
        float y = srcSize.top + offsetY;
        float left = x;
        float top = y;
        float right = x + targetSize.width() / scale;
        float bottom = y + targetSize.height() / scale;
        return new RectF(left, top, right, bottom);
    }

    /**
     * 向上取整除法
     */
    public static int ceilDiv(int a, int b) {
        // For positive a and b: ceilDiv(10, 4) = 9/4 + 1 = 3, and ceilDiv(8, 4) = 7/4 + 1 = 2.
        return (a - 1) / b + 1;
    }

    /**
     * 获取exif中的旋转角度
     */
    public static int getExifRotation(final File file) throws IOException {
        int degree = 0;
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // A missing tag defaults to 1 (normal); flipped and transposed orientations also give 0
        // degrees.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation) {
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

    /**
     * 从url中获取文件扩展名
     */
    public static String getFileExtension(String url) {
        // Takes everything after the last dot, so "a/b.jpg" gives "jpg" and a query after the
        // extension stays in the result.
        int dotIndex = url.lastIndexOf('.');
        String ext;
        if (dotIndex < 0) {
            ext = "";
        } else {
            ext = url.substring(dotIndex + 1, url.length());
        }
        return ext;
    }

    public static void insertImageToMediaStore(Context context, File imageFile, long dateTaken, String mimeType) {
        // A nonpositive dateTaken is replaced by now in milliseconds, while
        // buildImageContentValues writes its dates in seconds.
        if (dateTaken <= 0) {
            dateTaken = System.currentTimeMillis();
        }
        ContentValues values = buildImageContentValues(imageFile);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);

        context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Title and display name are the file name; SIZE is the file length at call time.
     */
    private static ContentValues buildImageContentValues(final File jpegFile) {
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis() / 1000;

        String sTitle = jpegFile.getName();

        values.put(MediaStore.Images.ImageColumns.TITLE, sTitle);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sTitle);

        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, current);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, current);
        values.put(MediaStore.Images.ImageColumns.DATA, jpegFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, jpegFile.length());

        return values;
    }

    public static void scanMediaFile(Context context, File imageFile) {
        int sdk = Build.VERSION.SDK_INT;
        // Only KitKat uses MediaScannerConnection with a wildcard MIME type; every other version
        // sends the scan broadcast.
        if (sdk != Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } else {
            MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, new String[]{"*/*"}, null);
        }
    }

    public static Bitmap getCachedBitmap(String uri) {
        Bitmap result = null;
        // getResult does not wait, so result is null unless the decoded image is already available
        // and is a CloseableBitmap; the data source is closed in finally.
        DataSource<CloseableReference<CloseableImage>> data = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null);

        try {
            CloseableReference<CloseableImage> bitmapResource = data.getResult();
            if (bitmapResource != null) {
                CloseableImage image = bitmapResource.get();
                if (image instanceof CloseableBitmap) {
                    result = ((CloseableBitmap) image).getUnderlyingBitmap();
                }
                CloseableReference.closeSafely(bitmapResource);
            }
        } finally {
            data.close();
        }

        return result;
    }

    @NonNull
    public static String getImageType(File selectedFile) {
        String imageType = "";
        byte[] b = new byte[10];
        int l = -1;
        try (FileInputStream fis = new FileInputStream(selectedFile)) {
            l = fis.read(b);
        } catch (Exception e) {
            l = -1;
        }
        if (l == 10) {
            byte b0 = b[0];
            byte b1 = b[1];
            byte b2 = b[2];
            byte b3 = b[3];
            byte b6 = b[6];
            byte b7 = b[7];
            byte b8 = b[8];
            byte b9 = b[9];

            if (b0 == (byte) 'G' && b1 == (byte) 'I' && b2 == (byte) 'F') {
                imageType = "GIF";
            } else if (b1 == (byte) 'P' && b2 == (byte) 'N' && b3 == (byte) 'G') {
                imageType = "PNG";
            } else if (b6 == (byte) 'J' && b7 == (byte) 'F' && b8 == (byte) 'I' && b9 == (byte) 'F') {
                imageType = "JPG";
            }
        }
        if (TextUtils.isEmpty(imageType)) {
            String fileName = selectedFile.getPath();
            int extIndex = fileName.lastIndexOf('.');
            if (extIndex >= 0) {
                imageType = fileName.substring(extIndex + 1);
            }
        }
        return imageType;
    }
}
