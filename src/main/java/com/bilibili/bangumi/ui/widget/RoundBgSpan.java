/*
 * Replaces a span's characters with a pill: a rounded rectangle in a theme colour, with the same
 * text drawn in white at 10/14 of the surrounding size and centred inside it. getSize reserves the
 * scaled text width, horizontal padding on both sides and an end gap after the pill. draw reuses
 * that width minus the gap, fills the background, draws the text, then restores the paint's size
 * and colour. Paddings and the corner radius are converted from dp once, in the constructor.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import app.player.BangumiHelper;
import app.player.ResourceIds2;
import app.player.ThemeUtils;

/**
 * 能够绘制圆角背景的span
 */
public class RoundBgSpan extends ReplacementSpan {

    /**
     * 圆角半径 px
     */
    private int cornerRadius = 6;
    /**
     * 字体左右两边的空间
     */
    private int horizontalPadding;

    /**
     * 圆角边距
     */
    private int endPadding;

    /**
     * A colour resource id, resolved through ThemeUtils on every draw.
     */
    @ColorRes
    private int bgColorRes = ResourceIds2.ColorIds.theme_color_secondary;

    private Context context;

    /**
     * @param horizontalPaddingDp  字体左右两边的空间(dp)
     * @param bgColorRes    字体背景色
     */
    public RoundBgSpan(Context context, int horizontalPaddingDp, int endPaddingDp, @ColorRes int bgColorRes) {
        this.context = context;
        this.horizontalPadding = BangumiHelper.dpToPx(context, horizontalPaddingDp);
        this.endPadding = BangumiHelper.dpToPx(context, endPaddingDp);
        this.bgColorRes = bgColorRes;
        // Replaces the field's default of 6 px with 2 dp.
        this.cornerRadius = BangumiHelper.dpToPx(context, 2.0F);
    }

    public RoundBgSpan(Context context) {
        // Defaults are 4 dp on each side of the text, 8 dp after the pill, and the secondary theme
        // colour.
        this(context, 4, 8, ResourceIds2.ColorIds.theme_color_secondary);
    }

    @Override
    public int getSize(Paint p, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Rect rect = new Rect();
        // Measured at the paint's full size; only the right edge of the bounds is used, so any
        // offset from the origin is counted into the width.
        p.getTextBounds(text.toString(), start, end, rect);

        //文字以缩小后的字号绘制，宽度按同样比例计算
        final float scale = 10f / 14f;
        // For example, bounds right 140 px and padding 12 px give 140 * 10/14 = 100, plus 24 =
        // 124, and an endPadding of 24 makes 148. fm is left untouched, so the line keeps its
        // normal height.
        int width = (int) (rect.right * scale + horizontalPadding * 2);
        return width + endPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int originalColor = paint.getColor();
        // Trailing spaces are left out of the drawn and centred text, although the width above
        // still comes from the full range.
        int L_end = trimTrailingSpaces(text, end);
        int width = getSize(paint, text, start, end, null) - endPadding;
        final float scale = 10f / 14f;

        //原始字体大小
        float textSize = paint.getTextSize();
        //y + fm.ascent 表示字体上边界，y + fm.descent 表示字体下边界
        // 设置圆角的上下边：在字体上下边界内各缩进一段距离
        float topY = y + fm.ascent;
        float bottomY = y + fm.descent;
        // The pill is inset top and bottom by a small fixed fraction of half the text height, so
        // it is a little shorter than ascent to descent.
        float paddingY = (bottomY - topY) / 2 * 0.100000024f;

        // 开始绘制
        RectF oval = new RectF(x, topY + paddingY, x + width, bottomY - paddingY);

        // Draw the background round rect
        paint.setColor(ThemeUtils.getThemeColor(context, bgColorRes));
        canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);

        // 绘制字体
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize * scale);
        //FontMetrics是android中专门封装计算字体的类，需要用画笔提供参数
        Paint.FontMetrics newFm = paint.getFontMetrics();
        //根据画笔反馈的文字的上下边界高度，计算文字的绘制起始点Y值
        float textY = (bottomY - topY) / 2 - (newFm.descent + newFm.ascent) / 2 + topY;
        //文字左右居中
        float textX = x + width / 2f - paint.measureText(text, start, L_end) / 2;
        canvas.drawText(text, start, L_end,
                textX,
                textY, paint);
        //看吧，这里又重置了
        paint.setTextSize(textSize);
        // The paint is shared with the rest of the line, so both its size and its colour must go
        // back as they were.
        paint.setColor(originalColor);
    }

    //去掉末尾的空格
    private int trimTrailingSpaces(CharSequence charSequence, int end) {
        // Text that is not Spanned is drawn with its trailing spaces kept.
        if (!(charSequence instanceof Spanned)) {
            return end;
        }

        int newEnd = end - 1;
        // Scans back from end to the first character that is neither a space nor U+00A0 and
        // returns the index after it. Text that is spaces all the way to index 0 yields 0.
        for (; newEnd >= 0; --newEnd) {
            if (charSequence.charAt(newEnd) != ' ' && charSequence.charAt(newEnd) != (char) 0xA0) {
                return newEnd + 1;
            }
        }

        return newEnd + 1;
    }

}
