/*
 * Lays out child views left to right and wraps to a new row when the next child, margins included,
 * would not fit inside the horizontal padding. onMeasure goes through the children once to find
 * the widest row and the total of all row heights, and uses them only when a dimension is not
 * EXACTLY. onLayout applies the same wrapping rule to the real width and records each row's views,
 * height and width in the protected lists. It then stacks the rows from the top and shifts each
 * one horizontally according to the gravity attribute.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.player.ResourceIds4;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单流式布局，适用于TagLayout
 * Gravity默认居左
 */
public class FlowLayout extends ViewGroup
{

    /**
     * These hold the per-row results of the last onLayout, index-aligned. Each entry gives the
     * row's views, its tallest child height plus vertical margins, and its summed widths plus
     * horizontal margins.
     */
    protected List<List<View>> lineViews = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();

    // -1: left, 0: center, 1: right
    private int gravity = -1;

    /**
     * This is the row being filled during onLayout. A wrap replaces it with a new list, so rows
     * already stored in lineViews are not changed.
     */
    private List<View> currentLine = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.Styleable.TagFlowLayout);
        // gravity is read from the TagFlowLayout styleable and defaults to -1 (left). recycle
        // releases the TypedArray once it has been read.
        gravity = a.getInt(ResourceIds4.Styleable.TagFlowLayout_gravity, -1);
        a.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Log.i("TAG", "FlowLayout onMeasure");

        // Wrapping is judged against widthStandard minus the horizontal padding, and onLayout uses
        // the same rule with getWidth().
        int widthStandard = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightStandard = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int lineMaxWidth = 0;
        int lineMaxHeight = 0;
        int widthUse = 0;
        int heightUse = 0;

        // Example with 300 px available and children of 120x40, 120x50 and 120x30. The first two
        // share a row (width 240, height 50). The third would reach 360, so it wraps. The loop
        // ends with lineMaxWidth 240 and heightUse 50 + 30 = 80.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View temp = getChildAt(i);
            if (temp.getVisibility() == View.GONE)
            {
                // When the last child is GONE, it still has to close the open row, or that row's
                // width and height would be left out of the totals.
                if (i == childCount - 1)
                {
                    lineMaxWidth = Math.max(widthUse, lineMaxWidth);
                    heightUse += lineMaxHeight;
                }
                continue;
            }
            measureChild(temp, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams temp_lp = (MarginLayoutParams) temp.getLayoutParams();
            int temp_width = temp.getMeasuredWidth() + temp_lp.leftMargin + temp_lp.rightMargin;
            int temp_height = temp.getMeasuredHeight() + temp_lp.topMargin + temp_lp.bottomMargin;

            // A child that does not fit folds the finished row into the totals and starts a new
            // row with its own size. A first child that is too wide also lands here and adds a
            // height of 0.
            if (widthUse + temp_width > widthStandard - getPaddingLeft() - getPaddingRight())
            {
                lineMaxWidth = Math.max(lineMaxWidth, widthUse);
                heightUse += lineMaxHeight;
                lineMaxHeight = temp_height;
                widthUse = temp_width;
            }
            else
            {
                lineMaxHeight = Math.max(lineMaxHeight, temp_height);
                widthUse += temp_width;
            }
            // The last visible child closes its row.
            if (i == childCount - 1)
            {
                lineMaxWidth = Math.max(widthUse, lineMaxWidth);
                heightUse += lineMaxHeight;
            }
        }

        // In any mode other than EXACTLY, the size is the content plus padding. With the example
        // above and 8 px of padding on each side, that gives a width of 256 and a height of 96.
        int width = widthMode == MeasureSpec.EXACTLY ? widthStandard : getPaddingLeft() + lineMaxWidth + getPaddingRight();
        int height = heightMode == MeasureSpec.EXACTLY ? heightStandard : getPaddingTop() + heightUse + getPaddingBottom();

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The row lists are rebuilt on every layout pass, so subclasses reading them see only the
        // latest layout.
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        int useWidth = 0, useHeight = 0;//使用的宽度和高度
        int actualWidth = getWidth();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View temp = getChildAt(i);
            if (temp.getVisibility() == View.GONE)
            {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) temp.getLayoutParams();
            int tempWidth = temp.getMeasuredWidth();
            int tempHeight = temp.getMeasuredHeight();

            // If the first visible child is already too wide, this stores an empty row of height 0
            // ahead of it; that row places no view and adds no vertical offset.
            if (useWidth + lp.leftMargin + tempWidth + lp.rightMargin > actualWidth - getPaddingLeft() - getPaddingRight())
            {//需要换行
                lineHeights.add(useHeight);
                lineViews.add(currentLine);
                lineWidths.add(useWidth);
                useWidth = 0;
                useHeight = tempHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<>();
            }
            useWidth += (tempWidth + lp.leftMargin + lp.rightMargin);
            useHeight = Math.max(useHeight, tempHeight + lp.topMargin + lp.bottomMargin);
            currentLine.add(temp);
        }
        // The open row is stored after the loop in every case, so with no visible children the
        // lists hold a single empty row of width and height 0.
        lineHeights.add(useHeight);
        lineWidths.add(useWidth);
        lineViews.add(currentLine);

        int lineCount = lineViews.size();
        int curL, curT;
        curL = getPaddingLeft();
        curT = getPaddingTop();
        // Rows are stacked from the top padding, and each row moves curT down by its stored
        // height, which already includes the vertical margins.
        for (int i = 0; i < lineCount; i++)
        {
            currentLine = lineViews.get(i);
            int height = lineHeights.get(i);
            int width = lineWidths.get(i);

            switch (gravity)
            {
                case -1:
                    curL = getPaddingLeft();
                    break;
                case 0:
                    // For example, actualWidth 400, a line width of 200 and paddings of 10 each
                    // give curL 100. Right alignment gives 200 minus the right padding.
                    curL = (actualWidth - getPaddingLeft() - getPaddingRight() - width) / 2 + getPaddingLeft();
                    break;
                case 1:
                    curL = actualWidth - width - getPaddingRight();
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++)
            {
                View temp = currentLine.get(j);
                if (temp.getVisibility() == View.GONE)
                {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) temp.getLayoutParams();
                // Each child is placed inside its left and top margins, and the next one starts
                // after its right margin. Shorter children stay aligned to the top of their row.
                int childLeft = curL + lp.leftMargin;
                int childTop = curT + lp.topMargin;
                temp.layout(childLeft, childTop, childLeft + temp.getMeasuredWidth(), childTop + temp.getMeasuredHeight());
                curL += temp.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            curT += height;
        }
    }

    /**
     * These overrides give every child MarginLayoutParams, which both onMeasure and onLayout cast
     * to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        return new MarginLayoutParams(p);
    }
}
