/*
 * Static bitmap and view helpers for screenshots: finding the video's TextureView or SurfaceView
 * in a view tree, layering a frame, overlay, logo and title on a black canvas, writing a bitmap as
 * PNG, and cropping a bitmap to a circle. They keep no state and return new bitmaps or a flag;
 * composeImage's only change to its inputs is setting the logo's bounds.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.player.ErrorReporter2;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtils {
    /**
     * The search is depth-first in child order, so a TextureView nested in an earlier child wins
     * over a later direct child. Returns null if the tree has none.
     */
    public static TextureView findTextureView(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        TextureView textureView = null;

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextureView) {
                textureView = (TextureView) view;
                break;
            } else if (view instanceof ViewGroup) {
                textureView = findTextureView((ViewGroup) view);
                if (textureView != null) {
                    break;
                }
            }
        }
        return textureView;
    }

    /**
     * Same search as findTextureView, for SurfaceView.
     */
    public static SurfaceView findSurfaceView(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        SurfaceView surfaceView = null;

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof SurfaceView) {
                surfaceView = (SurfaceView) view;
                break;
            } else if (view instanceof ViewGroup) {
                surfaceView = findSurfaceView((ViewGroup) view);
                if (surfaceView != null) {
                    break;
                }
            }
        }
        return surfaceView;
    }

    /**
     * Returns null unless both sizes are positive. Layers are drawn in this order: black fill,
     * screenshot stretched into destRect (flipped left to right when isVertical), scene at the
     * origin unscaled, then logo and title only when both are present.
     */
    @Nullable
    public static Bitmap composeImage(int width, int height, final Bitmap scene, Rect destRect, final Bitmap screenshot, final Drawable logo, String title, DisplayMetrics displayMetrics, boolean isVertical) {
        Bitmap bitmap = null;
        if (height > 0 && width > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            if (null != destRect && screenshot != null) {
                if (isVertical) {
                    Matrix m = new Matrix();
                    m.setScale(-1, 1);
                    Bitmap mirrorScreenshot = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), m, false);
                    canvas.drawBitmap(mirrorScreenshot, new Rect(0, 0, screenshot.getWidth(), screenshot.getHeight()), destRect, paint);
                    // The flipped copy serves only this draw and is recycled right away.
                    mirrorScreenshot.recycle();
                } else {
                    canvas.drawBitmap(screenshot, new Rect(0, 0, screenshot.getWidth(), screenshot.getHeight()), destRect, paint);
                }
            }
            if (scene != null) {
                canvas.drawBitmap(scene, 0, 0, paint);
            }
            if (logo != null && !TextUtils.isEmpty(title)) {
                // At density 2 this is 12 px.
                int padding6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics);
                // The logo sits bottom-left, inset by padding6. With canvas height 720, logo
                // height 40 and padding 12, top is 668 and bottom is 708.
                int top = canvas.getHeight() - logo.getIntrinsicHeight() - padding6;
                int bottom = top + logo.getIntrinsicHeight();
                logo.setBounds(padding6, top, padding6 + logo.getIntrinsicWidth(), bottom);
                logo.draw(canvas);
                int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
                paint.setTextSize(textSize);
                // 0xFFFFFF has zero alpha; the next line sets alpha to 63, giving translucent
                // white text.
                paint.setColor(0xFFFFFF);
                paint.setAlpha(0x3F);
                Rect rect = null;
                if (logo != null) {
                    rect = logo.getBounds();
                }
                // The text starts at the logo's right edge. ascent is negative, so with height
                // 720, text size 24 and ascent -22, the baseline is 720-24+22-12-7 = 699.
                canvas.drawText(title, rect.right, canvas.getHeight() - paint.getTextSize() - paint.ascent() - padding6 - 7, paint);
            }
        }
        return bitmap;
    }

    /**
     * Creates missing parent folders. Any IOException, including a failed compress, returns false
     * and deletes the partly written file; a close error is reported, not thrown.
     */
    public static boolean saveBitmap(final Bitmap bitmap, String fileName) {
        File file = new File(fileName);
        FileOutputStream fileOutputStream = null;
        boolean status = false;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fileOutputStream = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                throw new IOException("Bitmap compress failed");
            }
            fileOutputStream.flush();
            status = true;
        } catch (IOException e) {
            status = false;
            file.delete();
        } finally {
            closeQuietly(fileOutputStream);
        }
        return status;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    /**
     * The width is used for both sides, so anything in a taller bitmap below the width is cut off.
     * SRC_IN keeps bitmap pixels only where the circle was drawn; width 100 gives centre (50, 50)
     * and radius 50.
     */
    public static Bitmap toCircle(Bitmap bitmap) {

        int maxPixel = bitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(maxPixel, maxPixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(maxPixel / 2, maxPixel / 2, maxPixel / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;

    }
}
