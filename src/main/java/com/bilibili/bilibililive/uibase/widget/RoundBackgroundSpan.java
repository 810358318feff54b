/*
 * Replaces a text range with a rounded rectangle in a background colour, with the range's text
 * drawn on top, sized from the LayoutParams padding and an optional text size. getSize reports the
 * width (text width plus horizontal padding) and widens the line's top and bottom metrics by the
 * vertical padding. draw centres the box vertically in the line, renders background and text into
 * an offscreen bitmap on its first call, and reuses that bitmap on later calls. Both go through
 * withTextSize, which swaps the paint's text size only while measuring or drawing runs.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundSpan extends ReplacementSpan {

    public static final String CLASS_NAME = RoundBackgroundSpan.class.getName();

    /**
     * Set through the constructor; draw and getSize throw IllegalStateException when it is null.
     */
    protected LayoutParams layoutParams;

    /**
     * Holds the image rendered on the first draw; every later draw reuses it as long as it is not
     * recycled.
     */
    private Bitmap cachedBitmap;
    /**
     * Incremented each time the bitmap is rendered.
     */
    private int cacheCount = 0;


    /**
     * Incremented each time the cached bitmap is reused.
     */
    private int drawCount = 0;

    public static class LayoutParams {
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;

        /**
         * Radius in pixels, used for both the x and y radius of drawRoundRect.
         */
        public int cornerRadius = 6;
        public int backgroundColor = 0;

        /**
         * Zero or less keeps the paint's own size; see withTextSize.
         */
        public float textSize = -1f;
        public int textColor;

        public LayoutParams(int backgroundColor, int textColor, int cornerRadius) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.cornerRadius = cornerRadius;
        }

        public LayoutParams(int backgroundColor, int textColor) {
            this(backgroundColor, textColor, 6);
        }

        /**
         * 设置[Span]的内边距
         */
        public void setPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
        }
    }

    public RoundBackgroundSpan(LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y,
                     final int bottom, final Paint paint) {
        if (layoutParams == null) {
            throw new IllegalStateException("You must set LayoutParams in the constructor");
        }
        withTextSize(paint, new Runnable() {
            @Override
            public void run() {

                //恢复为完全不透明
                paint.setAlpha(255);
                // Box height is the font's ascent-to-descent span plus vertical padding; for
                // example ascent -30, descent 8 and padding 4 + 4 give 46.
                float textHeight = paint.descent() - paint.ascent() + layoutParams.paddingTop + layoutParams.paddingBottom;
                // Spare line space is split evenly above and below the box. With top 0, bottom 60
                // and textHeight 46 this gives 7, so the box spans 7 to 53. The clamp at 0 makes a
                // line shorter than the box use the full line height.
                float paddingHeight = Math.max((bottom - top - textHeight) / 2, 0);

                float topOff = top + paddingHeight;
                float bottomOff = bottom - paddingHeight;
                // Reuse the bitmap rendered on the first draw
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    canvas.drawBitmap(cachedBitmap, x, topOff, paint);
                    drawCount++;
                } else {
                    float height = bottomOff - topOff;

                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    // Baseline that centres the glyphs in the box; for height 46, metrics top -32
                    // and bottom 9, it gives (46 - 9 + 32) / 2 = 34.5.
                    float textYOff = (height - metrics.bottom - metrics.top) / 2;

                    // Create a RectF for the rounded background
                    RectF rect = new RectF(0, 0, measureSpan(paint, text, start, end), height);
                    // Float sizes are truncated to ints; the width was already rounded by
                    // measureSpan.
                    cachedBitmap = Bitmap.createBitmap((int) (rect.right - rect.left), (int) (rect.bottom - rect.top), Bitmap.Config.ARGB_8888);
                    Canvas cacheCanvas = new Canvas(cachedBitmap);
                    drawBackground(cacheCanvas, rect, paint);
                    drawText(cacheCanvas, text, start, end, layoutParams.paddingLeft, 0, textYOff, height, paint);
                    // The caller's paint was set to alpha 255 above, so the bitmap is drawn fully
                    // opaque.
                    canvas.drawBitmap(cachedBitmap, x, topOff, paint);
                    cacheCount++;
                }
            }
        });
    }

    //绘制背景

    protected void drawBackground(Canvas canvas, RectF rect, Paint paint) {
        // Changes the shared paint's style and colour; drawText then sets the text colour, so the
        // background must be drawn first and the text over it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layoutParams.backgroundColor);
        canvas.drawRoundRect(rect, layoutParams.cornerRadius, layoutParams.cornerRadius, paint);
    }

    //绘制文字

    protected void drawText(Canvas canvas, final CharSequence text, final int start, final int end, float offsetX, float offsetY, final float textY,
                            float bgHeight, Paint paint) {
        paint.setColor(layoutParams.textColor);
        canvas.drawText(text, start, end, offsetX, textY, paint);
    }

    // MARK:- ReplacementSpan

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fMetrics) {
        if (layoutParams == null) {
            throw new IllegalStateException("You must set LayoutParams in the constructor");
        }
        // A one-element array lets the anonymous Runnable pass its result out, since it can only
        // capture final locals.
        final int[] returnRef = new int[1];
        withTextSize(paint, new Runnable() {
            @Override
            public void run() {
                if (fMetrics != null) {
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Only top and bottom are widened by the padding; ascent and descent keep the
                    // values the caller passed in.
                    fMetrics.top = fontMetrics.ascent - layoutParams.paddingTop;
                    fMetrics.bottom = fontMetrics.descent + layoutParams.paddingBottom;
                }
                returnRef[0] = (int) measureSpan(paint, text, start, end);
            }
        });
        return returnRef[0];
    }

    //设置矩形宽度

    protected float measureSpan(Paint paint, CharSequence text, int start, int end) {
        // Text advance plus horizontal padding, rounded; for example 40.6 + 8 + 8 = 56.6 becomes
        // 57.
        return Math.round(paint.measureText(text, start, end) + layoutParams.paddingLeft + layoutParams.paddingRight);
    }

    protected void withTextSize(Paint paint, Runnable work) {
        if (layoutParams.textSize <= 0) {
            work.run();
        } else {
            // Saved so the paint can go back to its size once the work is done, leaving other text
            // drawn with this paint unaffected.
            float originTextSize = paint.getTextSize();
            //修改文字大小,一个瞬时状态
            paint.setTextSize(layoutParams.textSize);
            work.run();
            paint.setTextSize(originTextSize);
        }
    }

}
