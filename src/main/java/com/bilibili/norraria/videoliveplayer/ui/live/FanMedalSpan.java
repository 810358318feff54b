package com.bilibili.norraria.videoliveplayer.ui.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.bilibili.norraria.live.interaction.LiveInteractionConfig;

/**
 * A fan medal drawn over its text: the medal name (the first nameLength chars) and the level
 * after it, each part in a box that is filled with the medal colour or only bordered with it, and
 * an optional badge (a birthday or rank picture) before the name.
 */
public class FanMedalSpan extends ReplacementSpan {

    public static class FanMedalStyle {
        /** A box filled with the medal colour, its text in the text colour. */
        public static final int STYLE_DEFAULT = 0;
        /** A box bordered with the medal colour on the text colour, its text in the medal colour. */
        public static final int STYLE_BORDERED = 1;

        public final int color;
        public final int textColor;
        public final int nameStyle;
        public final int levelStyle;
        public final int nameLength;
        @Nullable
        public final Drawable badge;
        /** In px; 0 keeps the text's own size, or the interaction style's small size when one is set. */
        public int textSize;
        @Nullable
        public LiveInteractionConfig interactionStyle;
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;

        /** The name filled, the level bordered. */
        public FanMedalStyle(int color, int textColor, int nameLength, @Nullable Drawable badge) {
            this(color, textColor, STYLE_DEFAULT, STYLE_BORDERED, nameLength, badge);
        }

        public FanMedalStyle(int color, int textColor, int nameStyle, int levelStyle, int nameLength,
                             @Nullable Drawable badge) {
            this.color = color;
            this.textColor = textColor;
            this.nameStyle = nameStyle;
            this.levelStyle = levelStyle;
            this.nameLength = nameLength;
            this.badge = badge;
        }

        public void setPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
        }
    }

    private final FanMedalStyle style;
    private final RectF box = new RectF();

    public FanMedalSpan(FanMedalStyle style) {
        this.style = style;
    }

    private float textSizeOf(Paint paint) {
        if (style.textSize > 0) {
            return style.textSize;
        }
        return style.interactionStyle != null ? style.interactionStyle.getSmallTextSize() : paint.getTextSize();
    }

    private int badgeWidth(Paint paint) {
        if (style.badge == null) {
            return 0;
        }
        return Math.round(textSizeOf(paint)) + style.paddingTop + style.paddingBottom;
    }

    private float partWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end) + style.paddingLeft + style.paddingRight;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSizeOf(paint));
        int split = Math.min(start + style.nameLength, end);
        float width = badgeWidth(paint) + partWidth(paint, text, start, split);
        if (split < end) {
            width += partWidth(paint, text, split, end);
        }
        paint.setTextSize(oldSize);
        return Math.round(width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setTextSize(textSizeOf(paint));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float boxTop = y + metrics.ascent - style.paddingTop;
        float boxBottom = y + metrics.descent + style.paddingBottom;

        float left = x;
        if (style.badge != null) {
            int size = badgeWidth(paint);
            style.badge.setBounds(Math.round(left), Math.round(boxTop), Math.round(left) + size, Math.round(boxTop) + size);
            style.badge.draw(canvas);
            left += size;
        }
        int split = Math.min(start + style.nameLength, end);
        left = drawPart(canvas, text, start, split, left, boxTop, boxBottom, y, paint, style.nameStyle);
        if (split < end) {
            drawPart(canvas, text, split, end, left, boxTop, boxBottom, y, paint, style.levelStyle);
        }
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    private float drawPart(Canvas canvas, CharSequence text, int start, int end, float left, float boxTop,
                           float boxBottom, int y, Paint paint, int partStyle) {
        float right = left + partWidth(paint, text, start, end);
        box.set(left, boxTop, right, boxBottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(partStyle == FanMedalStyle.STYLE_BORDERED ? style.textColor : style.color);
        canvas.drawRect(box, paint);
        if (partStyle == FanMedalStyle.STYLE_BORDERED) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.color);
            canvas.drawRect(box, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(partStyle == FanMedalStyle.STYLE_BORDERED ? style.color : style.textColor);
        canvas.drawText(text, start, end, left + style.paddingLeft, y, paint);
        return right;
    }
}
