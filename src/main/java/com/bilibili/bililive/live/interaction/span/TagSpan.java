package com.bilibili.bililive.live.interaction.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan;

/**
 * A two-part tag: the first {@code splitLength} chars (the fan club's name) in the text colour on
 * the background colour, the rest (its level) in the background colour inside an outline of it.
 */
public class TagSpan extends RoundBackgroundSpan {

    public static class TagSpanStyle extends LayoutParams {
        public final int splitLength;

        public TagSpanStyle(int backgroundColor, int textColor, int splitLength) {
            super(backgroundColor, textColor);
            this.splitLength = splitLength;
        }

        public void setTextSize(float size) {
            textSize = size;
        }
    }

    private final TagSpanStyle style;

    public TagSpan(TagSpanStyle style) {
        super(style);
        this.style = style;
    }

    @Override
    protected void drawBackground(Canvas canvas, RectF rect, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.backgroundColor);
        canvas.drawRoundRect(rect, style.cornerRadius, style.cornerRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.left + style.paddingLeft + splitWidth, rect.bottom),
                style.cornerRadius, style.cornerRadius, paint);
    }

    private float splitWidth;

    @Override
    protected void drawText(Canvas canvas, CharSequence text, int start, int end, float offsetX, float offsetY,
                            float textY, float bgHeight, Paint paint) {
        int split = Math.min(end, start + style.splitLength);
        paint.setColor(style.textColor);
        canvas.drawText(text, start, split, offsetX, textY, paint);
        paint.setColor(style.backgroundColor);
        canvas.drawText(text, split, end, offsetX + paint.measureText(text, start, split), textY, paint);
    }

    @Override
    protected float measureSpan(Paint paint, CharSequence text, int start, int end) {
        splitWidth = paint.measureText(text, start, Math.min(end, start + style.splitLength));
        return super.measureSpan(paint, text, start, end);
    }
}
