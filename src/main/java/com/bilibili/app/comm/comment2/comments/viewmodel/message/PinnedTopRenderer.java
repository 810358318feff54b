/*
 * When the comment state is marked top, puts a bracketed label in front of the text and covers it
 * with a drawable span. The span draws a tinted icon in place of the label's characters. A
 * SpannableStringBuilder input is edited in place; any other text is copied into a new builder
 * after the label. Text of a comment that is not top is returned unchanged.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;

import app.player.AppResources2;
import app.player.DisplayUtils;
import app.player.ThemeUtils;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public final class PinnedTopRenderer implements SpanProcessor {
    @Override
    public CharSequence process(Context context,
                                CommentContext commentContext,
                                CharSequence c,
                                CommentItemViewModel.CommentState state) {
        CharSequence text = c;
        if (state.isTop.get()) {
            SpannableStringBuilder ssb;
            if (c instanceof SpannableStringBuilder) {
                ssb = (SpannableStringBuilder) c;
                // Inserting in place shifts every existing span right by the label's length.
                ssb.insert(0, "[置顶]");
            } else {
                ssb = new SpannableStringBuilder();
                ssb.append("[置顶]").append(c);
            }
            text = ssb;
            ssb.setSpan(new DynamicDrawableSpan() {
                // Recorded by getDrawable but not read by getSize or draw.
                int height = 0;

                @Override
                public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                    // The default size comes from the drawable's 26dp-wide bounds; 6dp more leaves
                    // a gap before the text.
                    int defaultSize = super.getSize(paint, text, start, end, fm);
                    return defaultSize + DisplayUtils.dpToPx(context, 6.f);
                }

                @Override
                public Drawable getDrawable() {
                    // A new drawable is loaded, sized to 26 by 16 dp and tinted on every call,
                    // including each draw.
                    Drawable d = ContextCompat.getDrawable(context, AppResources2.drawable.ic_comment_top);
                    height = DisplayUtils.dpToPx(context, 16.f);
                    d.setBounds(0, 0, DisplayUtils.dpToPx(context, 26.f), height);
                    return tintDrawable(context, d, ThemeUtils.getThemeColor(context, AppResources2.color.daynight_color_theme_pink));
                }

                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    // Centres the icon on the text. fontHalfHeight works out to y + (ascent +
                    // descent) / 2. For example, with y=40, ascent=-30 and descent=8: hei=88,
                    // fontHalfHeight=29, and a 48px-high icon gives translateY 29-24=5.
                    Drawable drawable = getDrawable();
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    int hei = fmPaint.descent + y + y;
                    int fontHalfHeight = (hei + fmPaint.ascent) / 2;
                    int halfDrHeight = drawable.getBounds().bottom / 2;
                    int translateY = fontHalfHeight - halfDrHeight;
                    canvas.save();
                    canvas.translate(x, translateY);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }, 0, "[置顶]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * mutate() gives the drawable its own state, so the tint and alpha do not spread to other
     * drawables from the same resource.
     */
    private Drawable tintDrawable(Context context, Drawable drawable, @ColorInt int color) {
        Drawable wrappedDraw = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDraw, color);
        // Alpha comes from an integer resource, so it can differ between day and night themes.
        int colorAlpha = context.getResources().getInteger(AppResources2.integer.day_night_drawable_alpha);
        wrappedDraw.setAlpha(colorAlpha);
        return wrappedDraw;
    }
}
