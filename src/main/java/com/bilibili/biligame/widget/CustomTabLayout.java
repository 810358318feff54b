package com.bilibili.biligame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The game center's tab strip: a TabLayout whose selected tab is marked by a short rounded bar
 * of a given width (centred under the tab) instead of a full-width line.
 */
public class CustomTabLayout extends TabLayout {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private int indicatorWidth;
    private int indicatorCorner;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(0xFFFB7299);
    }

    /** Draws the selected tab's bar this wide, with rounded ends of this radius. */
    public void setIndicatorStyle(int width, int corner) {
        indicatorWidth = width;
        indicatorCorner = corner;
        setSelectedTabIndicatorHeight(0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatorWidth <= 0 || getChildCount() == 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        View tab = strip.getChildAt(getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        float centre = strip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
        int height = Math.max(2 * indicatorCorner, 2);
        indicatorRect.set(centre - indicatorWidth / 2f, getHeight() - height, centre + indicatorWidth / 2f, getHeight());
        canvas.drawRoundRect(indicatorRect, indicatorCorner, indicatorCorner, indicatorPaint);
    }
}
