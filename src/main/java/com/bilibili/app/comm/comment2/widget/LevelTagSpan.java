package com.bilibili.app.comm.comment2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A fan medal after a commenter's name: the medal's name framed in the level's colour, then its
 * level on a filled box of that colour.
 */
public class LevelTagSpan extends TagSpan {

    public LevelTagSpan(Config config) {
        super(config);
    }

    @Override
    protected void drawFrame(Canvas canvas, RectF frame, Paint tagPaint) {
        super.drawFrame(canvas, frame, tagPaint);
        Config level = (Config) config;
        // the level box starts where the name (its first nameLength characters) ends
        tagPaint.setStyle(Paint.Style.FILL);
        tagPaint.setColor(config.frameColor);
        float radius = frame.height() / 4;
        canvas.drawRoundRect(new RectF(frame.left + level.nameWidth, frame.top, frame.right, frame.bottom), radius, radius, tagPaint);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Config level = (Config) config;
        Paint tagPaint = config.paint(paint);
        level.nameWidth = tagPaint.measureText(text, start, start + Math.min(level.nameLength, end - start)) + config.paddingLeft;
        // the name keeps the frame's colour; the level is drawn over its box in the level text colour
        Paint.FontMetrics metrics = tagPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent + config.paddingTop + config.paddingBottom;
        float frameTop = (top + bottom - height) / 2;
        float width = tagPaint.measureText(text, start, end) + config.paddingLeft + config.paddingRight;
        drawFrame(canvas, new RectF(x, frameTop, x + width, frameTop + height), tagPaint);
        float baseline = frameTop + config.paddingTop - metrics.ascent;
        int nameEnd = start + Math.min(level.nameLength, end - start);
        tagPaint.setColor(config.frameColor);
        canvas.drawText(text, start, nameEnd, x + config.paddingLeft, baseline, tagPaint);
        tagPaint.setColor(config.textColor);
        canvas.drawText(text, nameEnd, end, x + level.nameWidth, baseline, tagPaint);
    }

    public static class Config extends TagSpan.Config {
        final int nameLength;
        float nameWidth;

        public Config(int levelColor, int levelTextColor, int nameLength) {
            super(levelColor, levelTextColor);
            this.nameLength = nameLength;
        }
    }
}
