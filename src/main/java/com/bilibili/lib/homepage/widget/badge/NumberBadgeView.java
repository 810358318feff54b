/*
 * Displays a badge count as white 10 sp text on a BadgeDrawable pill. bind rewrites the text and
 * repositions through the strategy only when the text changes or an offset is given. onDraw paints
 * the text itself, centered in the measured box. A count of zero or less hides the view through
 * its strategy.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import app.player.BadgeInfo;

/**
 * 带数字的角标，数字超过上限时显示 "..."
 */
public class NumberBadgeView extends AppCompatTextView implements BadgeView {

    private static final String NUMBER_LIMIT3 = "...";

    @Nullable
    private PositionStrategy strategy;
    private TextPaint paint;
    private BadgeDrawable badge;

    public NumberBadgeView(Context context) {
        this(context, null);
    }

    public NumberBadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberBadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int padding = (int) (getResources().getDisplayMetrics().density * 3);
        // 3 dp of horizontal padding widens the pill around multi-digit text; there is no vertical
        // padding.
        setPadding(padding, 0, padding, 0);
        badge = new BadgeDrawable(getContext());
        setBackgroundDrawable(badge);

        paint = getPaint();
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Narrow text is widened to a square so a single digit gets a round badge. A 12 by 16 px
        // measure becomes 16 by 16, and BadgeDrawable's two ends then meet as a full circle.
        if (w < h) {
            setMeasuredDimension(h, h);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (strategy != null) {
            strategy.detach();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so TextView's own text drawing is skipped; View.draw still
        // paints the background before this.
        int h = getMeasuredHeight();
        float textBaseLine;
        String text = getText().toString();
        float headLen = paint.measureText(text);
        if (TextUtils.equals(NUMBER_LIMIT3, getText())) {
            // Centers the baseline vertically, then lifts "..." by the descent plus 2 px. With h
            // 20, ascent -9 and descent 3, a number's baseline is 10 + 3 = 13 and the ellipsis
            // baseline is 13 - 5 = 8.
            float cy = h / 2 - (paint.descent() + paint.ascent()) / 2;
            cy -= (paint.descent() + 2);
            textBaseLine = cy;
        } else {
            textBaseLine = h / 2 - (paint.descent() + paint.ascent()) / 2;
        }
        float startX = (getMeasuredWidth() - headLen) / 2;
        canvas.drawText(text, startX, textBaseLine, paint);
    }

    @Override
    public void show(View anchorView, ViewGroup container) {
        if (strategy != null) {
            strategy.attach(anchorView, this, container);
        }
    }

    @Override
    public void bind(BadgeInfo badge, int offset) {
        // A zero or negative count clears the text and releases the view from its container.
        if (badge.number <= 0) {
            setText(null);
            hide();
            return;
        }

        CharSequence text = getText();
        // For example, 120 with maxNumber 99 shows "...".
        String nextText = badge.number > badge.maxNumber ? NUMBER_LIMIT3 : String.valueOf(badge.number);

        // A positive offset forces repositioning even when the text is unchanged.
        if (!TextUtils.equals(text, nextText) || offset > 0) {
            setText(nextText);
            reposition(offset);
        }
    }

    public void bind(BadgeInfo badge) {
        bind(badge, 0);
    }

    @Override
    public void hide() {
        if (strategy != null) {
            strategy.release();
        }
    }

    @Override
    public void setStrategy(PositionStrategy strategy) {
        if (this.strategy != null) {
            this.strategy.release();
        }
        this.strategy = strategy;
        if (this.strategy != null) {
            @ColorInt int color = this.strategy.getColor();
            if (color != Color.TRANSPARENT) {
                badge.setStrokeColor(color);
            }
            invalidate();
        }
    }

    private void reposition(int offset) {
        if (strategy != null) {
            strategy.resetPosition(offset);
        }
    }
}
