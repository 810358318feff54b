/*
 * Draws an image span vertically centred on the text line's glyph extent instead of on its
 * baseline.
 */
package com.mall.ui.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(@NonNull Drawable b) {
        super(b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // With y=40, ascent=-30, descent=8 this is 58, twice the text midpoint 29; a 20-high
        // drawable then gets dy=19 and spans 19 to 39.
        int textHeight = (fm.descent + y + y) + fm.ascent;
        int drawableHeight = b.getBounds().bottom;

        int dy = textHeight / 2 - drawableHeight / 2;

        canvas.save();
        canvas.translate(x, dy);
        b.draw(canvas);
        canvas.restore();
    }
}
