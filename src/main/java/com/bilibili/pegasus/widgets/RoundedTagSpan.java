/*
 * A ReplacementSpan that draws its text inside a rounded border box, padded on each side. getSize
 * and draw both go through runWithTextSize, which swaps the paint to the tag's own text size and
 * restores it afterwards. getSize reports the padded width and widens the line's font metrics by
 * the vertical padding. draw centres the box vertically in the line and renders border and text
 * once into cachedBitmap. The bitmap is reused on later draws while it is not recycled.
 */
package com.bilibili.pegasus.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

/**
 * 支持在Text中绘制带边框的name
 */
public class RoundedTagSpan extends ReplacementSpan {

    private TagSpanLayoutParams params;
    /**
     * Built once from params.cornerRadius, so later changes to that field do not affect the
     * border.
     */
    private CornerPathEffect cornerEffect;
    private Bitmap cachedBitmap;

    public RoundedTagSpan(TagSpanLayoutParams params) {
        this.params = params;
        cornerEffect = new CornerPathEffect(this.params.cornerRadius);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (this.params == null) {
            throw new IllegalStateException("You must set LayoutParams in the constructor");
        }
        runWithTextSize(paint, () -> {
            float lineHeight = (paint.descent() - paint.ascent()) + this.params.paddingTop + this.params.paddingBottom;
            // Centres the box vertically: a line from 0 to 60 with lineHeight 40 gives leading 10
            // and a box from 10 to 50. The value is clamped at 0 so a short line never inverts the
            // box.
            float leading = Math.max((bottom - top - lineHeight) / 2, 0);
            float boxTop = top + leading;
            float boxBot = bottom - leading;

            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                float boxHeight = boxBot - boxTop;
                // Baseline in bitmap coordinates, placed so the descent plus paddingBottom fit
                // below it.
                float textBaseY = boxHeight - paint.descent() - this.params.paddingBottom;
                RectF boxRect = new RectF(0, 0, measureText(paint, text, start, end), boxHeight);

                cachedBitmap = Bitmap.createBitmap((int) (boxRect.right - boxRect.left), (int) (boxRect.bottom - boxRect.top), Bitmap.Config.ARGB_8888);
                Canvas cacheCanvas = new Canvas(cachedBitmap);

                drawBorder(cacheCanvas, boxRect, paint);
                drawText(cacheCanvas, text, start, end, this.params.paddingLeft, 0, textBaseY, boxHeight, paint);
            }

            canvas.drawBitmap(cachedBitmap, x, boxTop, paint);
        });
    }

    private void drawBorder(Canvas canvas, RectF boxRect, Paint paint) {
        Path clipPath = new Path();
        // The path is inset by half the stroke width so the stroke stays inside the bitmap; a
        // width of 3 gives an inset of 1.
        final int halfStrokeWidth = this.params.strokeWidth / 2;

        clipPath.moveTo(boxRect.left + halfStrokeWidth, boxRect.top + halfStrokeWidth);
        clipPath.lineTo(boxRect.right - halfStrokeWidth, boxRect.top + halfStrokeWidth);
        clipPath.lineTo(boxRect.right - halfStrokeWidth, boxRect.bottom - halfStrokeWidth);
        clipPath.lineTo(boxRect.left + halfStrokeWidth, boxRect.bottom - halfStrokeWidth);
        clipPath.close();
        paint.setColor(this.params.borderColor);
        paint.setStyle(this.params.paintStyle);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(this.params.strokeWidth);
        paint.setPathEffect(this.cornerEffect);
        canvas.drawPath(clipPath, paint);
    }

    protected void drawText(Canvas canvas, CharSequence text, int start, int end, float textX, float top, float baseY, float bottom, Paint paint) {
        // Undoes the border settings left on the shared paint by drawBorder, so the text is filled
        // without the corner effect.
        paint.setPathEffect(null);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.params.textColor);

        canvas.drawText(text, start, end, textX, baseY, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (this.params == null) {
            throw new IllegalStateException("You must set LayoutParams in the constructor");
        }
        // Array holder lets the lambda return the width.
        final int[] res = new int[1];
        runWithTextSize(paint, () -> {
            if (fm != null) {
                Paint.FontMetricsInt originInt = paint.getFontMetricsInt();
                // Only top and bottom are widened by the vertical padding; ascent and descent keep
                // the font's values.
                fm.top = originInt.ascent - this.params.paddingTop;
                fm.bottom = originInt.descent + this.params.paddingBottom;
            }
            res[0] = (int) measureText(paint, text, start, end);
        });
        return res[0];
    }

    protected float measureText(Paint paint, CharSequence text, int start, int end) {
        // Rounded to whole pixels, so the width from getSize matches the bitmap width in draw.
        return Math.round(paint.measureText(text, start, end) + this.params.paddingLeft + this.params.paddingRight);
    }

    private void runWithTextSize(Paint paint, Runnable block) {
        // A non-positive textSize, such as the default -1, keeps the paint's current size.
        if (params.textSize <= 0) {
            block.run();
        } else {
            float originSize = paint.getTextSize();
            paint.setTextSize(params.textSize);
            block.run();
            paint.setTextSize(originSize);
        }
    }

    public static class TagSpanLayoutParams {
        /**
         * 描边大小
         */
        public int strokeWidth = 3;
        /**
         * 描边圆角半径
         */
        public int cornerRadius = 8;
        /**
         * 描边颜色
         */
        public int borderColor = 0;
        /**
         * 字体大小
         */
        public float textSize = -1;
        /**
         * 绘制类型，描边或者填充
         */
        public Paint.Style paintStyle = Paint.Style.STROKE;
        /**
         * 字体颜色
         */
        public int textColor;
        /**
         * 文字距离左侧的padding
         */
        public int paddingLeft;
        /**
         * 文字距离顶部的padding
         */
        public int paddingTop;
        /**
         * 文字距离右侧的padding
         */
        public int paddingRight;
        /**
         * 文字距离底部的padding
         */
        public int paddingBottom;

        /**
         * strokeWidth keeps its default of 3, and textSize stays -1 so the paint's size is used.
         */
        public TagSpanLayoutParams(int strokeColor, int textColor, int cornerRadius, Paint.Style style) {
            this.borderColor = strokeColor;
            this.textColor = textColor;
            this.cornerRadius = cornerRadius;
            this.paintStyle = style;
        }

        public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }
    }

}
