/*
 * Draws the span's drawable so that its vertical centre lines up with the centre of the
 * surrounding text line, not with the baseline. It takes the midpoint between the font ascent and
 * descent and shifts the drawable up by half its height.
 */
package com.bilibili.upper.widget.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     @NonNull Paint paint) {
        Drawable b = getDrawable();

        // 对齐文字的中间线
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Midpoint of the glyph box minus half the drawable height, using integer division. For
        // example, with baseline y=100, ascent -30, descent 8 and bounds bottom 20: (108+70)/2 =
        // 89, and 89-10 = 79, so the drawable spans 79..99 and is centred on 89.
        int transY = ((y + fontMetrics.descent + y + fontMetrics.ascent) / 2 - b.getBounds().bottom / 2);
        // The translation is wrapped in save/restore so that the offset does not carry over into
        // drawing of the text or of later spans.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
