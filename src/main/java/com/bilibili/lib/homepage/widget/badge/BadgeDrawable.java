/*
 * Paints a pill-shaped badge background: two half-disc ends joined by a rectangle, then an outline
 * of the same shape in a separate stroke color. The stroke color starts equal to the fill, so the
 * outline only stands out after setStrokeColor gives it another color.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android.support.v4.content.res.ResourcesCompat;
import common.R;

/**
 * draw a badge rectangle with round ends
 */
public final class BadgeDrawable extends Drawable {

    private Paint paint;
    private RectF arcRect;
    private RectF rightArcRect;
    @ColorInt
    private int fillColor;
    @ColorInt
    private int strokeColor;
    /**
     * One dp in pixels, taken from the screen density.
     */
    private float strokeWidth;

    public BadgeDrawable(Context context) {
        this.paint = new Paint();
        this.arcRect = new RectF();
        this.rightArcRect = new RectF();

        Resources res = context.getResources();
        fillColor = ResourcesCompat.getColor(res,
                R.color.badge_solid, null);
        strokeColor = fillColor;
        strokeWidth = res.getDisplayMetrics().density;

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        float r = h / 2;
        // Every edge is inset by half the stroke so the stroked outline stays inside the bounds.
        // With density 2 and bounds 40×20, extra is 1. The left arc box is then (1,1,19,19), the
        // right one is (21,1,39,19) and the middle bar spans x 9 to 31.
        float extra = strokeWidth / 2;

        paint.setColor(fillColor);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        arcRect.set(extra, extra, h - extra, h - extra);
        rightArcRect.set(w - h + extra, extra, w - extra, h - extra);

        // Start 90 with sweep 180 covers the left half, from bottom through top. With useCenter
        // true each end is a filled wedge.
        canvas.drawArc(arcRect, 90, 180, true, paint);
        canvas.drawArc(rightArcRect, 270, 180, true, paint);
        // The bar overlaps each half-disc by one pixel so no seam shows between them.
        canvas.drawRect(h / 2 - 1, extra, w - h / 2 + 1, h - extra, paint);

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The outline strokes only the arcs and the top and bottom edges, never the vertical
        // joins, so no line crosses the interior.
        canvas.drawArc(arcRect, 90, 180, false, paint);
        canvas.drawArc(rightArcRect, 270, 180, false, paint);
        canvas.drawLine(r - 1, extra, w - r + 1, extra, paint);
        canvas.drawLine(r - 1, h - extra, w - r + 1, h - extra, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        //do nothing
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setStrokeColor(@ColorInt int color) {
        strokeColor = color;
        invalidateSelf();
    }
}
