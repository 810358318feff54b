/*
 * Lays out a tab label with an optional view after it. The first child is centred when it can be,
 * and a shown second child is placed right after it, with fallbacks for narrow widths. firstView
 * and secondView are filled by addView in the order children are added, and again by index in
 * onFinishInflate. Measuring is left to FrameLayout; onLayout places nothing while the first child
 * is missing or hidden.
 */
package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CommentTabView extends FrameLayout {

    View firstView;
    View secondView;

    public CommentTabView(@NonNull Context context) {
        super(context);
    }

    public CommentTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommentTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (firstView == null || !firstView.isShown()) {
            return;
        }

        int width = r - l;
        int height = b - t;
        // Children are positioned in this view's own coordinates.
        l = 0;
        r = width;
        b = height;

        int textWidth = firstView.getMeasuredWidth();
        // Top and bottom are both inset by textTop, which centres the child vertically; the same
        // applies to the indicator below.
        int textTop = (height - firstView.getMeasuredHeight()) / 2;

        int textLeft;
        int textRight;
        if (secondView == null || !secondView.isShown()) {
            textLeft = l + ((width - textWidth) / 2);
            textRight = textLeft + textWidth;
            firstView.layout(textLeft, textTop, textRight, b - textTop);
        } else {
            int indicatorWidth = secondView.getMeasuredWidth();
            int indicatorHeight = secondView.getMeasuredHeight();

            int marginLeft;
            int marginRight;
            ViewGroup.LayoutParams layoutParams = secondView.getLayoutParams();
            if (layoutParams == null || !(layoutParams instanceof MarginLayoutParams)) {
                marginLeft = 0;
                marginRight = 0;
            } else {
                marginLeft = ((MarginLayoutParams) layoutParams).leftMargin;
                marginRight = ((MarginLayoutParams) layoutParams).rightMargin;
            }

            int indicatorLeft;
            // The first case is used when the text and the indicator with its margins do not fit:
            // the text is pinned to the left and the indicator follows it.
            if (textWidth + indicatorWidth + marginLeft + marginRight > width) {
                textLeft = l;
                textRight = l + textWidth;
                firstView.layout(textLeft, textTop, textRight, b - textTop);
                indicatorLeft = textRight;
            } else if ((width - textWidth) / 2 >= indicatorWidth + marginLeft + marginRight) {
                textRight = l + ((width - textWidth) / 2) + textWidth;
                textLeft = textRight - textWidth;
                firstView.layout(textLeft, textTop, textRight, b - textTop);
                indicatorLeft = textRight;
            } else {
                // The gap is too small to centre the text, so both are pushed against the right
                // edge. With width 140 and the same sizes, indicatorLeft is 112, the text sits at
                // 12..112 and the indicator at 116..136.
                indicatorLeft = r - (marginRight + indicatorWidth + marginLeft);
                textRight = indicatorLeft;
                textLeft = textRight - textWidth;
                firstView.layout(textLeft, textTop, textRight, b - textTop);
            }

            // An indicator with zero width is not laid out.
            if (indicatorWidth > 0) {
                int indicatorTop = (height - indicatorHeight) / 2;
                int indicatorRight = indicatorLeft + marginLeft + indicatorWidth;
                secondView.layout(indicatorLeft + marginLeft, indicatorTop, indicatorRight, b - indicatorTop);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The count is read after the child is added, so only the first two additions are tracked.
        super.addView(child, index, params);
        int childCount = getChildCount();
        if (childCount == 1) {
            firstView = child;
        } else if (childCount == 2) {
            secondView = child;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Reassigns both views by child index once inflation ends.
        int childCount = getChildCount();
        if (childCount > 0) {
            firstView = getChildAt(0);
        }

        if (childCount > 1) {
            secondView = getChildAt(1);
        }
    }
}
