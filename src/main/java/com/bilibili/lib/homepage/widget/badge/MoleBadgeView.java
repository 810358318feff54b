/*
 * A plain dot badge: a square image view filled by BadgeDrawable, 8 dp across unless setSize
 * changes it. bind ignores the badge data and only asks the strategy to reposition by the offset.
 * Showing, hiding and window detachment all go through the strategy, which adds, removes and
 * listens for the view.
 */
package com.bilibili.lib.homepage.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.player.BadgeInfo;

public class MoleBadgeView extends AppCompatImageView implements BadgeView {

    private int size;
    private PositionStrategy strategy;
    private BadgeDrawable drawable;


    public MoleBadgeView(Context context) {
        this(context, null);

    }

    public MoleBadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoleBadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // size holds pixels; setSize takes dp and converts it the same way.
        size = (int) (getResources().getDisplayMetrics().density * 8);
        drawable = new BadgeDrawable(getContext());
        setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. setSize does not request a layout, so a new size applies at
        // the next measure.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (strategy != null) {
            strategy.detach();
        }
    }

    @Override
    public void show(View anchorView, ViewGroup container) {
        if (strategy != null) {
            strategy.attach(anchorView, this, container);
        }
    }

    @Override
    public void bind(BadgeInfo badge, int offset) {
        notifyStrategy(offset);
    }


    @Override
    public void hide() {
        if (strategy != null) {
            strategy.release();
        }
    }


    @Override
    public void setStrategy(PositionStrategy strategy) {
        // Releasing the old strategy takes the view out of its parent before the new strategy is
        // stored.
        if (this.strategy != null) {
            this.strategy.release();
        }
        this.strategy  = strategy;
        if (this.strategy != null) {
            @ColorInt int color = this.strategy.getColor();
            // A transparent strategy color keeps the outline equal to the fill; menu placement
            // gives white.
            if (color != Color.TRANSPARENT) {
                drawable.setStrokeColor(color);
            }
            invalidate();
        }
    }

    public void setSize(int size) {
        this.size = (int) (getResources().getDisplayMetrics().density * size);
    }

    private void notifyStrategy(int offset) {
        if (strategy != null) {
            strategy.resetPosition(offset);
        }
    }

}
