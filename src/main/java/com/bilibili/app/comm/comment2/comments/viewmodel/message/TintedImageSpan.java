/*
 * Image span that draws its drawable tinted and vertically centred on the surrounding text.
 * getSize rewrites the line's font metrics so the line has room for the drawable around the text's
 * centre. draw translates the canvas to that same centre before drawing.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import app.player.ThemeUtils;

import java.lang.ref.WeakReference;

public class TintedImageSpan extends ImageSpan {

    /**
     * Weakly holds the source drawable; once it is collected, getDrawable is called again to fetch
     * it.
     */
    private WeakReference<Drawable> cachedDrawable;
    private int tintColor;

    private Drawable getTintedDrawable() {
        Drawable src = cachedDrawable != null ? cachedDrawable.get() : null;
        if (src == null) {
            src = getDrawable();
            cachedDrawable = new WeakReference<>(src);
        }
        // A tint color of 0 selects a fixed fallback color, so a color int of 0 cannot be used as
        // the tint. The tint is applied anew on every size or draw call.
        Drawable tinted = tintColor != 0 ? ThemeUtils.tintDrawable(src, tintColor).mutate() : ThemeUtils.tintDrawable(src, Color.parseColor("#5090cc")).mutate();

        return tinted;
    }

    public TintedImageSpan(Drawable drawable, int verticalAlignment, int tintColor) {
        super(drawable, verticalAlignment);
        this.tintColor = tintColor;
    }

    //for vertical align
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Centres the span's line metrics on the text. For example, ascent=-30 and descent=10 give
        // textHeight 40 and centerY -10; a 24px drawable then sets ascent and top to -22 and
        // bottom and descent to 2. The width is the drawable's right edge plus a 4px gap.
        Drawable d = getTintedDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int textHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + textHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        return rect.right + 4;
    }

    //for vertical align
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // centerY is the baseline plus descent minus half the text height, which is the text's
        // vertical middle; the drawable's top goes half its height above that, then one more pixel
        // up.
        Drawable b = getTintedDrawable();
        canvas.save();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int textHeight = fmPaint.descent - fmPaint.ascent;
        int centerY = y + fmPaint.descent - textHeight / 2;
        int drHalfHeight = (b.getBounds().bottom - b.getBounds().top) / 2;
        int translateY = centerY - drHalfHeight;
        translateY = translateY - 1;
        canvas.translate(x, translateY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
