package com.bilibili.norraria.videoliveplayer.ui.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

/**
 * A level badge drawn over its text ("UL12", "UP5"): the text in a box bordered with the badge
 * colour, the text in its own colour.
 */
public class LevelSpan extends ReplacementSpan {

    public static class BadgeSpanConfig {
        public final int textColor;
        public final int borderColor;
        /** In px; 0 draws a hairline. */
        public int strokeWidth;
        /** In px; 0 keeps the text's own size. */
        public int textSize;
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;

        public BadgeSpanConfig(int textColor, int borderColor) {
            this.textColor = textColor;
            this.borderColor = borderColor;
        }

        public void setPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
        }
    }

    private final BadgeSpanConfig config;
    private final RectF box = new RectF();

    public LevelSpan(BadgeSpanConfig config) {
        this.config = config;
    }

    private float textSizeOf(Paint paint) {
        return config.textSize > 0 ? config.textSize : paint.getTextSize();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSizeOf(paint));
        float width = paint.measureText(text, start, end) + config.paddingLeft + config.paddingRight;
        if (fm != null) {
            // the line is as tall as the badge's box
            paint.getFontMetricsInt(fm);
            fm.ascent -= config.paddingTop;
            fm.top = fm.ascent;
            fm.descent += config.paddingBottom;
            fm.bottom = fm.descent;
        }
        paint.setTextSize(oldSize);
        return Math.round(width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldStroke = paint.getStrokeWidth();
        paint.setTextSize(textSizeOf(paint));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text, start, end) + config.paddingLeft + config.paddingRight;
        float half = config.strokeWidth / 2f;
        box.set(x + half, y + metrics.ascent - config.paddingTop + half, x + width - half,
                y + metrics.descent + config.paddingBottom - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(config.strokeWidth);
        paint.setColor(config.borderColor);
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.textColor);
        canvas.drawText(text, start, end, x + config.paddingLeft, y, paint);
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStroke);
    }
}
