/*
 * Draws a span as an outlined rounded rectangle with text in the same color. The outline color and
 * corner radius come from the inherited layout params, and the shape is not filled.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan;

public class OutlineSpan extends RoundBackgroundSpan {
    private float outlineWidth = 2.0f;

    public OutlineSpan(LayoutParams layoutParams) {
        super(layoutParams);
    }

    @Override
    protected void drawBackground(Canvas canvas, RectF bound, Paint paint) {
        int previousColor = paint.getColor();
        Paint.Style previousStyle = paint.getStyle();
        float previousStrokeWidth = paint.getStrokeWidth();
        // The stroke is centered on the path, so insetting by half the width plus half a pixel
        // keeps it inside the bound: with the default width of 2 the inset is 1.5.
        float outlineMargin = (this.outlineWidth / 2.0f) + 0.5f;
        paint.setColor(this.layoutParams.backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.outlineWidth);
        canvas.drawRoundRect(new RectF(bound.left + outlineMargin, bound.top + outlineMargin, bound.right - outlineMargin, bound.bottom - outlineMargin), this.layoutParams.cornerRadius, this.layoutParams.cornerRadius, paint);
        // The paint is shared with later drawing, so its color, style and stroke width are put
        // back.
        paint.setColor(previousColor);
        paint.setStyle(previousStyle);
        paint.setStrokeWidth(previousStrokeWidth);
    }

    @Override
    protected void drawText(Canvas canvas, CharSequence text, int start, int end, float x, float top, float y, float bottom, Paint paint) {
        int previousColor = paint.getColor();
        paint.setColor(this.layoutParams.backgroundColor);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(previousColor);
    }
}
