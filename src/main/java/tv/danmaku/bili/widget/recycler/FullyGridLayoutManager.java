/*
 * Grid layout manager that sizes the RecyclerView from all its items rather than from the space it
 * is given. onMeasure walks every adapter position, and measureChild borrows each view from the
 * Recycler, measures it with its margins into the shared measuredDimensions array and recycles it.
 * The loop folds those sizes into total width and height by span groups, and the totals replace
 * the incoming size only where the measure spec lets the view choose. Vertical scrolling is
 * allowed only when both scrollEnabled and the base class allow it.
 */
package tv.danmaku.bili.widget.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.player.ErrorReporter2;

public class FullyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    /**
     * Scratch buffer reused for every child: index 0 is width, index 1 is height, both with
     * margins; if measuring an item fails, it keeps the previous item's size.
     */
    private int[] measuredDimensions = new int[2];

    /**
     * @param context   上下文
     * @param spanCount 一行有几列item
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        /*
          重新计算recyclerview的宽高
         */
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int lineHeight = 0;//每一行的高度
        int lineWidth = 0;
        int totalH = 0;
        int totalW = 0;
        // Every adapter position is measured, not only visible ones, so the cost grows with the
        // item count.
        int count = getItemCount();
        int spanCount = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimensions);
            // When getOrientation() is 0, each group of spanCount children is stacked: the group width is its
            // widest child and the group height is the sum. Example with spanCount 2 and children
            // 10x20 and 30x40: width 30, height 60.
            if (getOrientation() == 0) {
                if (i % spanCount == 0) {
                    width = measuredDimensions[0];
                    height = measuredDimensions[1];
                } else {
                    /*左边线中最宽的那个子View*/
                    width = Math.max(width, measuredDimensions[0]);
                    /* 所有子view的高度相加*/
                    height = height + measuredDimensions[1];
                }
                // A group closes at its last span or at the final item, so a short last group
                // still counts: with 5 items and spanCount 2, groups close at 1, 3 and 4.
                if (i % spanCount == (spanCount - 1) || i == (count - 1)) {
                    /*最宽的左边线+最宽的右边线*/
                    totalW += width;
                    /*取左右两边总高度中最高的一个 */
                    totalH = Math.max(height, totalH);
                }
            } else {
                // In the other orientation each row is as tall as its tallest child and as wide as
                // its children together; rows add up in height and the widest row sets the width.
                // With spanCount 2 and children 10x20 and 30x40 the row is 40 wide and 40 tall.
                if (i % spanCount == 0) {
                    lineHeight = measuredDimensions[1];
                    lineWidth = measuredDimensions[0];
                } else {
                    lineHeight = Math.max(lineHeight, measuredDimensions[1]);
                    lineWidth += measuredDimensions[0];
                }
                if (i % spanCount == (spanCount - 1) || i == (count - 1)) {
                    totalH += lineHeight;
                    totalW = Math.max(lineWidth, totalW);
                }
            }
        }
        // An EXACTLY spec keeps its size. Only AT_MOST and UNSPECIFIED take the totals, and an
        // AT_MOST size caps them.
        width = widthSize;
        height = heightSize;
        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
                width = Math.min(totalW, widthSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                width = totalW;
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
                height = Math.min(totalH, heightSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                height = totalH;
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Positions at or beyond getItemCount() are ignored. An exception is reported and swallowed, which
     * leaves measuredDimension untouched.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (position >= getItemCount()) return;
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams lp =
                        (RecyclerView.LayoutParams) view.getLayoutParams();

                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                view.measure(childWidthSpec, childHeightSpec);

                // Margins are included so the totals cover item spacing too.
                measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // Hands the view back to the Recycler so later layout can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
