/*
 * Image span that centers its drawable on the middle of the text line. It tints the drawable with
 * a given color, or with a color chosen by the theme when no color is given. getSize resizes the
 * line metrics around the icon and records the width of the span. draw then uses that width to
 * paint a background rectangle while the span is highlighted, so getSize must run before a
 * highlighted draw.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import app.player.ThemeManager;
import app.player.ThemeUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.followingcard.FollowingCardR;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Weak cache of the drawable the span was built with. It is filled again from getDrawable if
     * the referent has been collected.
     */
    private WeakReference<Drawable> drawableRef;
    /**
     * Width returned by the last getSize call. draw uses it for the highlight rectangle.
     */
    private int spanWidth;

    /**
     * Color used to tint the icon. 0 means the tint depends on night mode.
     */
    private int tintColor;

    /**
     * Drawable for spanning. Also gets a color to tint it with
     * @param drawable image resource to span
     * @param verticalAlignment alignment param
     * @param color tint color
     */
    public CenteredImageSpan(Drawable drawable, int verticalAlignment, int color) {
        super(drawable, verticalAlignment);
        this.tintColor = color;
        // The background paint is a field initializer, so it already exists when the constructor
        // body sets its color.
        bgPaint.setColor(Color.parseColor("#B6C5D5"));
    }

    private Drawable getTintedDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }


        // mutate() gives the tinted drawable its own state, so the tint does not spread to other
        // drawables that share its constant state.
        if (tintColor != 0) { // 文字的颜色
            drawable = ThemeUtils.tintDrawable(drawable, tintColor).mutate();
        } else {
            drawable = ThemeManager.isNightMode() ? ThemeUtils.tintDrawable(drawable, Color.parseColor("#37648e")).mutate() :
                    ThemeUtils.tintDrawable(drawable, ContextCompat.getColor(AppHolder.getApplication(), FollowingCardR.FollowingColor.following_at_text)).mutate();
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence fragment, int start, int end,
                       Paint.FontMetricsInt paintFontMetrics) {
        Drawable drawable = getTintedDrawable();
        Rect drawableBounds = drawable.getBounds();
        // The line metrics are centered on the middle of the font. For example, ascent -20 and
        // descent 5 give fontHeight 25 and centerY -8. A drawable 16 pixels tall then sets ascent
        // and top to -16 and bottom and descent to 0.
        if (paintFontMetrics != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = drawableBounds.bottom - drawableBounds.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            paintFontMetrics.ascent = centerY - drHeight / 2;
            paintFontMetrics.top = paintFontMetrics.ascent;
            paintFontMetrics.bottom = centerY + drHeight / 2;
            paintFontMetrics.descent = paintFontMetrics.bottom;
        }
        // 4px横向padding
        spanWidth = 4 + drawableBounds.right;
        return spanWidth;
    }

    private Paint bgPaint = new Paint();
    private boolean highlighted;

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Drawable drawable = getTintedDrawable();
        canvas.save();
        // 画背景
        if (highlighted) {
            // The rectangle covers the full line height from top to bottom and the width stored by
            // the last getSize call.
            canvas.drawRect(x, top, x + spanWidth, bottom, bgPaint);
        }


        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        // Finds the middle of the glyphs from the baseline. With y 100, descent 5 and fontHeight
        // 25, centerY is 93, and a drawable 16 pixels tall gets transY 93 - 8 - 1 = 84.
        int centerY = y + fmPaint.descent - fontHeight / 2;
        int transY = centerY - (drawable.getBounds().bottom - drawable.getBounds().top) / 2 - 1;
        // Translation happens between save and restore, so the shift does not leak to later
        // drawing on the same canvas.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void updateDrawState(TextPaint ds){
        super.updateDrawState(ds);
        // Runs after super so that this fixed ARGB color is the one left on the paint.
        ds.setColor(0xff03A9F4);
    }

    /**
     * Takes effect only at the next draw. Nothing here asks the view to redraw.
     */
    public void highlight() {
        highlighted = true;
    }

    public void unhighlight() {
        highlighted = false;
    }
}
