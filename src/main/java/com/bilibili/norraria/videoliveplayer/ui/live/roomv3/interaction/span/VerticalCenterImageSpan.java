/*
 * An image span that centers its drawable on the text line and can raise it by a set offset when
 * drawn.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {
    float baselineOffset;

    public VerticalCenterImageSpan(Drawable d, float baselineOffset) {
        super(d);
        this.baselineOffset = baselineOffset;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            // These metrics make the line exactly as tall as the image and shift it up by a
            // quarter of the font height: a font height of 40 and an image height of 30 give an
            // ascent of -25 and a descent of 5.
            int centerY = ((rect.bottom - rect.top) / 2) - (fontHeight / 4);
            int N = (fontHeight / 4) + ((rect.bottom - rect.top) / 2);
            fm.ascent = -N;
            fm.top = -N;
            fm.bottom = centerY;
            fm.descent = centerY;
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        if (b instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) b;
            // A bitmap that is missing or recycled is skipped, so nothing is drawn.
            if (bitmapDrawable.getBitmap() == null || bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }
        canvas.save();
        // Centers the image between top and bottom, raised by half of baselineOffset: top 0,
        // bottom 40, image bottom 30 and offset 4 give a shift of 3.
        canvas.translate(x, (float) Math.round((top + bottom - b.getBounds().bottom - this.baselineOffset) / 2.0f));
        b.draw(canvas);
        canvas.restore();
    }
}
