/*
 * An image span that can sweep a light band across its image. When enabled, the constructor sizes
 * a band from the span size and builds a paint whose gradient is masked by an alpha bitmap. Each
 * draw paints the image, redraws the part under the band into that bitmap, and fills the band with
 * the paint, so the glow shows only over the image's opaque pixels. setTranslationX sets the band
 * position used by the next draw.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.danmaku.android.log.BLog;

public class ShimmerImageSpan extends VerticalCenterImageSpan {
    private Bitmap alphaBitmap;
    private Canvas bitmapCanvas;
    private Rect bounds;
    /**
     * When false, the band fields stay unset and draw only paints the image.
     */
    private boolean shimmerEnabled;
    private Paint shimmerPaint;
    private int spanHeight;
    private int spanWidth;
    private float translationX;

    public ShimmerImageSpan(Drawable drawable, float transitionY, boolean shimmerEnabled, int width, int height) {
        super(drawable, transitionY);
        this.shimmerEnabled = shimmerEnabled;
        if (this.shimmerEnabled) {
            this.spanWidth = width;
            this.spanHeight = height;
            this.bounds = createBounds();
            initShader();
        }
    }

    @Keep
    public void setTranslationX(float translationX) {
        // The argument is a fraction of the span width: 0.5 with a width of 100 puts the band 50
        // px in.
        this.translationX = ((float) this.spanWidth) * translationX;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        if (this.shimmerEnabled) {
            Bitmap bitmap = getAlphaBitmap();
            if (bitmap != null) {
                if (this.bitmapCanvas == null) {
                    this.bitmapCanvas = new Canvas(bitmap);
                }
                // The bitmap is cleared each frame so that only the pixels at the current band
                // position remain in the mask.
                this.bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.bitmapCanvas.save();
                // Drawing at -translationX shifts the image left, so the bitmap's origin lines up
                // with the band's left edge.
                super.draw(this.bitmapCanvas, text, start, end, (float) -translationX, top, y, bottom, paint);
                this.bitmapCanvas.restore();
                try {
                    canvas.save();
                    canvas.translate(x + translationX, 0.0f);
                    canvas.drawRect(0.0f, 0.0f, (float) this.bounds.width(), (float) this.spanHeight, this.shimmerPaint);
                    canvas.restore();
                } catch (Exception exp) {
                    BLog.e(exp.getMessage());
                }
            }
        }
    }

    private int getShimmerWidth() {
        // Width 100 and height 40 give 100/20 = 5 by integer division, 5 / cos 20° ≈ 5.32, plus 40
        // * tan 20° ≈ 14.56, so 19 after truncation.
        return (int) ((((double) (this.spanWidth / 20)) / Math.cos(Math.toRadians(20.0d))) + (((double) this.spanHeight) * Math.tan(Math.toRadians(20.0d))));
    }

    private Rect createBounds() {
        return new Rect(0, 0, getShimmerWidth(), this.spanHeight);
    }

    private Bitmap getAlphaBitmap() {
        // The bitmap is recreated if missing or recycled, so the frame after a failed allocation
        // tries again.
        if (this.alphaBitmap == null || this.alphaBitmap.isRecycled()) {
            this.alphaBitmap = createAlphaBitmap(this.bounds.width(), this.spanHeight);
        }
        return this.alphaBitmap;
    }

    @Nullable
    private Bitmap createAlphaBitmap(int width, int height) {
        Bitmap bitmap = null;
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError this returns null, and draw skips the band for that frame.
            System.gc();
            return bitmap;
        }
    }

    private void initShader() {
        if (this.shimmerPaint == null) {
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, (float) this.bounds.width(), (float) this.spanHeight, new int[]{16777215, -1593835521, -1593835521, 16777215}, new float[]{0.0f, 0.4f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
            // With DST_IN, the gradient (the destination) is kept only where the bitmap (the
            // source) has alpha, which limits the band to the image's shape.
            ComposeShader compose = new ComposeShader(linearGradient, new BitmapShader(getAlphaBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), PorterDuff.Mode.DST_IN);
            this.shimmerPaint = new Paint();
            this.shimmerPaint.setAntiAlias(true);
            this.shimmerPaint.setDither(true);
            this.shimmerPaint.setFilterBitmap(true);
            this.shimmerPaint.setShader(compose);
        }
    }
}
