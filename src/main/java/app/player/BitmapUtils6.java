/*
 * Static helpers that read translation and scale from a Matrix, grab a view's drawing cache as a
 * bitmap, cut a bitmap to an OverlayView's crop rectangle, and resize a bitmap by a factor. None
 * of them keeps state, and only scaleBitmap recycles its input.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.bilibili.studio.videoeditor.editor.imagemake.views.OverlayView;

/**
 * 裁剪图片的封装
 * 用法:
 * Bitmap cropBitmap = BitmapUtils6.cropBitmap(bitmap, mOverlayView);
 */

public class BitmapUtils6 {
    public static float getTranslateX(@NonNull Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(@NonNull Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    /**
     * Gives the length of the matrix's first column, which is the scale even when the matrix
     * rotates: a 90° turn with scale 2 has MSCALE_X 0 and MSKEW_Y 2, so the result is sqrt(0 + 4)
     * = 2.
     */
    public static float getScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * Copies all nine values on each call, so every getter allocates a fresh array.
     */
    private static float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0, to = 9) int valueIndex) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Returns null for a null view. Otherwise it returns the view's drawing-cache bitmap and
     * leaves the cache enabled on the view.
     */
    public static Bitmap captureView(View view) {
        Bitmap drawingCache = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            drawingCache = view.getDrawingCache();
        }
        return drawingCache;
    }

    /**
     * The crop rectangle is used directly as pixel coordinates in the bitmap. A rectangle of zero
     * width or zero height returns the input unchanged.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, OverlayView mOverlayView) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        RectF mCropViewRect = mOverlayView.getCropViewRect();
        int cropWidth = Math.abs((int) (mCropViewRect.right - mCropViewRect.left));
        int cropHeight = Math.abs((int) (mCropViewRect.bottom - mCropViewRect.top));
        if (cropWidth != 0 && cropHeight != 0) {
            int cropX = (int) mCropViewRect.left;
            int cropY = (int) mCropViewRect.top;
            // 裁剪区域超出图片时，该方向上取整张图片
            if (cropX + cropWidth > bitmapWidth) {
                cropX = 0;
                cropWidth = bitmapWidth;
            }
            if (cropY + cropHeight > bitmapHeight) {
                cropY = 0;
                cropHeight = bitmapHeight;
            }
            bitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
        }
        return bitmap;
    }

    /**
     * Recycles the input bitmap unless it is the one returned, so callers must use only the
     * returned one. A null input returns
     * null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filtering is off, so pixels are sampled without smoothing; scale 0.5 on a 200x100 bitmap
        // yields 100x50.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (resizeBmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBmp;
    }
}
