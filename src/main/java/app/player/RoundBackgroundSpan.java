/*
 * Draws the spanned text as a small badge: a rounded rectangle in a theme colour, with the text in
 * white at 10/14 of the surrounding size, centred both ways. getSize reserves room for the shrunk
 * text plus padding on both sides and an extra trailing gap. draw paints within that width minus
 * the gap. Afterwards it restores the paint's colour and text size so the text that follows is
 * unaffected.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import tv.danmaku.bili.R;

public class RoundBackgroundSpan extends ReplacementSpan {

    /**
     * Both constructors overwrite this default with 2 dp converted to pixels.
     */
    private int radius = 6;
    private int padding;

    private int extraWidth;

    private Context context;

    @ColorRes
    private int bgColorRes = R.color.theme_color_secondary;

    public RoundBackgroundSpan(Context context, int padding, int extraWidth, @ColorRes int color) {
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Padding and extra width are passed in dp and converted to pixels once, using the display
        // density.
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, dm);
        this.extraWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraWidth, dm);
        this.bgColorRes = color;

        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

    }

    public RoundBackgroundSpan(Context context) {
        this(context, 4, 4, R.color.theme_color_secondary);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), start, end, bounds);

        // The factor matches the text scaling in draw. For example, bounds.right 140 px, padding 8
        // px and extra 8 px give 140 * 10 / 14 + 16 + 8 = 124.
        float factor = 10f / 14f;
        return (int) (bounds.right * factor + padding * 2) + extraWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int color = paint.getColor();

        int last = trimTrailingSpaces(text, end);
        // The extra width is subtracted so the trailing gap stays empty after the badge.
        int width = getSize(paint, text, start, end, null) - extraWidth;

        float textSize = paint.getTextSize();
        float top1 = y + fontMetrics.ascent;
        float bottom1 = y + fontMetrics.descent;
        float outHeight = bottom1 - top1;
        // Half the line height times 0.1 is trimmed from the top and the bottom. With ascent -28
        // and descent 8 the height is 36, so 1.8 px comes off each side.
        float padding1 = outHeight / 2 * 0.100000024f;

        paint.setColor(ThemeUtils.getColor(context, bgColorRes));
        canvas.drawRoundRect(new RectF(x, top1 + padding1, x + width, bottom1 - padding1), radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize * (10f / 14f));
        Paint.FontMetrics textPm = paint.getFontMetrics();

        // Ascent is negative, so this sum is usually negative. Subtracting half of it from the
        // box's midpoint places the baseline so the smaller glyphs sit centred vertically.
        float textHeight = textPm.descent + textPm.ascent;
        float textY2 = (bottom1 - top1) / 2 - textHeight / 2 + top1;
        // Centring uses the trimmed end, so trailing spaces do not push visible text left. The
        // rectangle's width, however, still comes from the untrimmed range.
        float textX2 = x + width / 2f - paint.measureText(text, start, last) / 2;
        canvas.drawText(text, start, last, textX2, textY2, paint);

        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    /**
     * Plain CharSequences are returned untouched. For Spanned text it steps back from end over
     * ordinary and non-breaking spaces. For example, "VIP  " with end 5 gives 3.
     */
    private int trimTrailingSpaces(CharSequence text, int end) {
        if (!(text instanceof Spanned)) {
            return end;
        }

        for (int i = end - 1; i >= 0; --i) {
            char chr = text.charAt(i);
            if (chr == ' ' || chr == '\u00A0') {
                end--;
            } else {
                return end;
            }
        }

        return end;
    }
}
