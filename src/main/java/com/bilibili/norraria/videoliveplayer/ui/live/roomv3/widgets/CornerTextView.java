/*
 * A text view that paints a theme-colored badge behind its text. The badge is a circle when the
 * canvas is narrower than it is tall, and otherwise a pill one text line high, centered
 * vertically. The paint and line height are fixed in the three-argument constructor, which the
 * other two delegate to.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.ResourceIds6;
import app.player.ThemeUtils;

public class CornerTextView extends AppCompatTextView {
    RectF bounds = new RectF();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textHeight;

    public CornerTextView(Context context) {
        this(context, null);
    }

    public CornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(getTextSize());
        paint.setColor(ThemeUtils.getThemeColor(context, ResourceIds6.color.theme_color_secondary));
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so negating it and adding descent gives the full line height. Later
        // changes to the text size do not update it.
        textHeight = (int) (-fontMetrics.ascent + fontMetrics.descent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.getWidth() < canvas.getHeight()) {
            canvas.save();
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, paint);
            canvas.restore();
        } else {
            bounds.left = 0;
            // For a 100x40 canvas with textHeight 20, the band runs from y=10 to y=30 with corner
            // radius 10, which gives fully rounded ends.
            bounds.top = (canvas.getHeight() - textHeight) / 2;
            bounds.right = canvas.getWidth();
            bounds.bottom = canvas.getHeight() - (canvas.getHeight() - textHeight) / 2;
            canvas.save();
            canvas.drawRoundRect(bounds, textHeight / 2, textHeight / 2, paint);
            canvas.restore();
        }
        // Called last so the text is drawn over the badge.
        super.onDraw(canvas);
    }
}
