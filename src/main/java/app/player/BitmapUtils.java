/*
 * Renders screenshots into bitmaps using the View drawing cache, which SurfaceView content does
 * not populate. captureWithOverlay draws onto a black canvas: first an optional scaled source
 * image, then the overlay view's cache, then an optional bottom-left badge with a caption.
 * captureView copies the drawing cache of a single view.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;

public class BitmapUtils {
    /**
     * 合成一张完整的图片，包含说明文字等信息
     *
     * @param width       图片宽
     * @param height      图片高
     * @param overlayView 目标view
     * @param uriRect     uri图片位置
     * @param uriBitmap   uri图片
     * @param markDrawable 角标图标
     * @return bitmap
     */
    public static Bitmap captureWithOverlay(int width, int height, View overlayView, Rect uriRect, Bitmap uriBitmap, Drawable markDrawable, String content, DisplayMetrics dm) {
        Bitmap mCaptureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mCaptureBitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The source bitmap is scaled from its full size into uriRect and is then recycled, so the
        // caller must not use uriBitmap after this call.
        if (uriRect != null && uriBitmap != null) {
            canvas.drawBitmap(uriBitmap,
                    new Rect(0, 0, uriBitmap.getWidth(), uriBitmap.getHeight()),
                    uriRect,
                    paint);
            uriBitmap.recycle();
        }

        // Remembers whether the drawing cache was already on, so that it is switched off
        // afterwards only if this method turned it on.
        boolean drawingCacheEnabled = overlayView.isDrawingCacheEnabled();
        if (!drawingCacheEnabled) {
            overlayView.setDrawingCacheEnabled(true);
        }
        if (!(overlayView instanceof SurfaceView)) {
            //SurfaceView的内容无法通过drawing cache获取
            Bitmap bitmap = overlayView.getDrawingCache();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            if (!drawingCacheEnabled) {
                overlayView.setDrawingCacheEnabled(false);
            }
        }

        //overlay贴图
        if (markDrawable != null && !TextUtils.isEmpty(content)) {
            // Layout example at density 2: padding is 12 px, so the badge sits 12 px from the left
            // and bottom edges, and the fade covers the bottom 60 px, going from transparent to
            // about half-opaque black.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, dm);
            int markTop = canvas.getHeight() - markDrawable.getIntrinsicHeight() - padding;
            int markBottom = markTop + markDrawable.getIntrinsicHeight();
            int markLeft = padding;
            int markRight = markLeft + markDrawable.getIntrinsicWidth();
            markDrawable.setBounds(markLeft, markTop, markRight, markBottom);

            GradientDrawable gradientFade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0x7F000000});
            int fadeHeight = padding * 5;
            gradientFade.setBounds(0, canvas.getHeight() - fadeHeight, canvas.getWidth(), canvas.getHeight());
            gradientFade.draw(canvas);

            markDrawable.draw(canvas);

            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, dm));
            paint.setColor(0x00FFFFFF);
            paint.setAlpha(0xB2);
            // The caption's x is 2·padding + badge width + padding/3; with padding 12 and a 40 px
            // badge that is 24+40+4 = 68. The ascent is negative, so the baseline puts the top of
            // the text one text size plus one padding above the bottom edge.
            int left = padding + (markDrawable != null ? markDrawable.getBounds().right + padding / 3 : 0);
            canvas.drawText(content, left, canvas.getHeight() - paint.getTextSize() - paint.ascent() - padding, paint);
        }

        return mCaptureBitmap;
    }

    /**
     * 截取view对应的图片
     *
     * @param view 待截屏的view
     * @return bitmap
     */
    public static Bitmap captureView(View view) {
        // The cache is copied so that the returned bitmap survives the cache being turned off.
        // When no cache could be built, the method returns null and leaves the cache enabled.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap mCaptureBitmap = null;
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            mCaptureBitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return mCaptureBitmap;
    }
}
