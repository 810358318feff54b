/*
 * Resizes, crops, rotates and saves Android bitmaps. Scaling and rotation build a Matrix and pass
 * it to Bitmap.createBitmap, and only scaleBitmap recycles its input. EXIF orientation comes in
 * two forms: readExifOrientation returns the raw tag code, which rotateBitmap turns into degrees
 * through getRotationDegrees, while getRotationAngle returns degrees directly. saveBitmap writes
 * PNG files and puts a .nomedia marker in any folder it creates.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

/**
 * 位图工具类
 */
public class BitmapUtils3 {
    public static int QUALITY = 100;
    /**
     * 旋转的常量
     **/
    private static float ROTATE_90 = 90.0f;
    private static float ROTATE_180 = 180.0f;
    private static float ROTATE_270 = 270.0f;

    /**
     * Scales both sides by the larger target ratio, so the result covers width x height and one
     * side may overshoot: a 400x200 source with target 100x100 gives ratios 0.25 and 0.5 and
     * returns 200x100. Whenever a new bitmap was made, the source is recycled and callers must not
     * use it again. A null source gives null.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        final int srcWidth = source.getWidth();
        final int srcHeight = source.getHeight();
        /**
         * 计算缩放的比率 分别计算出高度与宽度的比率
         * 为了防止拉伸 只允许宽高的一个比率
         * 通过最大的比率来进行缩放
         * */
        float scaleWidth = (width * 1.0f) / srcWidth;
        float scaleHeight = (height * 1.0f) / srcHeight;

        Matrix matrix = new Matrix();
        float maxScale = Math.max(scaleWidth, scaleHeight);
        matrix.postScale(maxScale, maxScale); // 长和宽放大缩小的比例
        BLog.e("ImageUtils", "scale scaleWidth: " + scaleWidth + " scaleHeight: " + scaleHeight);

        // createBitmap can return the source itself when the matrix changes nothing, such as a
        // scale of 1.0, so the source is recycled only when dstBitmap differs from it.
        final Bitmap dstBitmap = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
        if (!source.isRecycled() && dstBitmap != source) {
            BLog.e("ImageUtils", "scale recycled bitmap: " + source);
            source.recycle();//回收原始图片
        }

        return dstBitmap;
    }

    /**
     * Returns true only if compression succeeded, and a null or recycled bitmap or an empty path
     * gives false without touching disk. PNG is lossless, so Android ignores quality. With recycle
     * set, the bitmap is recycled in finally even when the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, String fileName, int quality,
                                     boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean success = false;
        File dir = new File(filePath);
        if (!dir.exists()) {
            // Only a folder made by this call gets a .nomedia marker, and a folder that already
            // existed is left as it is.
            boolean dirCreateSuccess = dir.mkdirs();
            if (dirCreateSuccess) {
                ensureNoMediaFile(filePath);//防止系统相册扫描本地文件
            }
        }
        // Lets filePath come with or without a trailing separator.
        if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
        File file = new File(filePath + fileName);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            success = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
        } catch (IOException e) {
            ErrorLogger2.log(e);
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ErrorLogger2.log(e);
                }
            }
            if (recycle && !bitmap.isRecycled())
                bitmap.recycle();
        }
        return success;
    }

    /**
     * Failures are only logged, so callers get no signal. A trailing slash in the path just yields
     * a double slash, which File accepts.
     */
    public static void ensureNoMediaFile(String videoPath) {
        File noMediaFile = new File(videoPath + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
    }

    //中心裁剪
    public static Bitmap cropToSquare(Bitmap b) {
        // Works on a copy, leaving the input intact, and cuts the largest centred square: 300x200
        // gives side 200 starting at x 50, y 0. With a null config the input is returned unchanged
        // and may not be square.
        Bitmap.Config config = b.getConfig();
        if (config != null) {
            b = b.copy(config, false);
            int width = b.getWidth();
            int height = b.getHeight();
            int newWidth = Math.min(width, height);
            int newHeight = Math.min(width, height);
            int cropW = (width - newWidth) / 2;
            int cropH = (height - newHeight) / 2;
            b = Bitmap.createBitmap(b, cropW, cropH, newWidth, newHeight, null, false);
        }
        return b;
    }

    /**
     * 将bitmap按Exif方向对应的角度旋转
     */
    @Nullable
    public static Bitmap rotateBitmap(Bitmap src, int degreesOrientation) {
        // degreesOrientation is an EXIF code, such as one from readExifOrientation, not an angle,
        // and mirror codes give no rotation. For 90 and 270 the result's width and height swap.
        if (src == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotationDegrees(degreesOrientation));
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Only the three pure-rotation codes give a non-zero angle. Mirrored and unknown codes fall
     * through to 0.
     */
    private static float getRotationDegrees(int orientation) {
        float rotation = 0.0f;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = ROTATE_270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            default:
                break;
        }
        return rotation;
    }

    /**
     * 读取图片属性：Exif方向
     */
    public static int readExifOrientation(String imgPath) {
        // Returns the raw tag code, not degrees. An empty path, a missing tag or an IOException
        // gives ORIENTATION_NORMAL.
        int degree = ExifInterface.ORIENTATION_NORMAL;
        if (TextUtils.isEmpty(imgPath)) {
            return degree;
        }
        try {
            ExifInterface exifReader = new ExifInterface(imgPath);
            degree = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            ErrorLogger2.log(e);
        }
        return degree;
    }

    /**
     * Returns degrees: 0, 90, 180 or 270. Any exception while reading is logged and yields 0.
     */
    public static int getRotationAngle(String path) {
        int rotate = 0;
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
        return rotate;
    }

    /**
     * Stretches the drawable to exactly width x height in ARGB_8888. setBounds changes the
     * drawable itself, and its bounds stay set after the call.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 图片宽高
     *
     * @param path 文件路径
     * @return array[0]:宽
     * array[1]:高
     */
    public static int[] getImageSize(String path) {
        // Bounds-only decoding reads the header without allocating pixels. A file that cannot be
        // decoded leaves outWidth and outHeight at -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
