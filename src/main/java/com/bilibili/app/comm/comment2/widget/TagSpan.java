package com.bilibili.app.comm.comment2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

/** A tag after a commenter's name (up, assistant): its text in a rounded frame, both in one colour. */
public class TagSpan extends ReplacementSpan {
    protected final Config config;

    public TagSpan(Config config) {
        this.config = config;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint tagPaint = config.paint(paint);
        return (int) Math.ceil(tagPaint.measureText(text, start, end)) + config.paddingLeft + config.paddingRight;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Paint tagPaint = config.paint(paint);
        float width = tagPaint.measureText(text, start, end) + config.paddingLeft + config.paddingRight;
        Paint.FontMetrics metrics = tagPaint.getFontMetrics();
        // the frame holds the text's height and the padding, centred on the line
        float height = metrics.descent - metrics.ascent + config.paddingTop + config.paddingBottom;
        float frameTop = (top + bottom - height) / 2;
        RectF frame = new RectF(x, frameTop, x + width, frameTop + height);
        drawFrame(canvas, frame, tagPaint);
        tagPaint.setStyle(Paint.Style.FILL);
        tagPaint.setColor(config.textColor);
        canvas.drawText(text, start, end, x + config.paddingLeft, frameTop + config.paddingTop - metrics.ascent, tagPaint);
    }

    protected void drawFrame(Canvas canvas, RectF frame, Paint tagPaint) {
        tagPaint.setStyle(Paint.Style.STROKE);
        tagPaint.setColor(config.frameColor);
        float radius = frame.height() / 4;
        canvas.drawRoundRect(frame, radius, radius, tagPaint);
    }

    public static class Config {
        public final int frameColor;
        public final int textColor;
        /** The text size in pixels; 0 keeps the line's size. */
        public float textSize;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;

        public Config(int frameColor, int textColor) {
            this.frameColor = frameColor;
            this.textColor = textColor;
        }

        public void setPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
        }

        Paint paint(Paint linePaint) {
            Paint tagPaint = new Paint(linePaint);
            if (textSize > 0) {
                tagPaint.setTextSize(textSize);
            }
            return tagPaint;
        }
    }
}
