/*
 * Radio button that, when showCorner is set, draws a small filled dot in the theme's secondary
 * color just past the right end of its first text line, near the top of the text. The paint's text
 * size matches the button's own text size.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.DensityUtils3;
import app.player.ResourceIds2;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintRadioButton;

public class CornerRadioButton extends TintRadioButton {
    boolean showCorner = false;

    Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textWidth;
    float textHeight;


    public CornerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerPaint.setColor(ThemeUtils.getColor(context, ResourceIds2.ColorIds.theme_color_secondary));
        cornerPaint.setTextSize(getTextSize());

        String str = TextUtils.isEmpty(getText()) ? "" : getText().toString();
        textWidth = (int) cornerPaint.measureText(str);

        Paint.FontMetrics mFontMetrics = cornerPaint.getFontMetrics();
        float ascent = -mFontMetrics.ascent;
        float descent = mFontMetrics.descent;
        textHeight = ascent + descent;
    }

    public CornerRadioButton(Context context) {
        this(context, null);
    }

    public CornerRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.radioButtonStyle);
    }

    /**
     * Only stores the flag; it does not invalidate, so the dot appears or disappears at the next
     * draw.
     */
    public void setShowCorner(boolean showCorner) {
        this.showCorner = showCorner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 3.5dp, converted to pixels on every draw.
        final int cornerRadius = (int) DensityUtils3.dpToPx(getContext(), 3.5f);

        if (showCorner) {
            canvas.save();
            // x is the view center plus half the first line's width plus the radius, so for
            // centered text the dot's left edge touches the text's end. For example, width 200,
            // line width 80 and radius 7 give x = 147. y is raised half a line height above the
            // center.
            canvas.drawCircle(canvas.getWidth() / 2 + (getLayout().getLineWidth(0) / 2) + cornerRadius, canvas.getHeight() / 2 - getLineHeight() / 2, cornerRadius, cornerPaint);
            canvas.restore();
        }
    }
}
