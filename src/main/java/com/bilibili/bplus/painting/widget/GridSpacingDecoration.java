/*
 * Spaces the items of a grid or staggered-grid RecyclerView evenly and paints coloured bars into
 * the gaps around the first row. getItemOffsets splits the configured spacing between neighbouring
 * columns and adds it below every row except the last, using the span count read from the layout
 * manager and isLastRow. onDrawOver then paints, for each attached child whose adapter position is
 * below the constructor's spanCount, one bar under it and one to its right, both sized by the same
 * spacing.
 */
package com.bilibili.bplus.painting.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Full gap in pixels, used both as the gutter between columns and as the space under each row
     * that is not the last.
     */
    private int spacing;
    private Paint paint;
    /**
     * Paint for bars of first-row children; paint holds the other colour.
     */
    private Paint firstRowPaint;
    /**
     * Span count given to the constructor; only drawDividers reads it, while getItemOffsets asks
     * the layout manager each time.
     */
    private int spanCount;

    public GridSpacingDecoration(int spacing, @ColorInt int color, int spanCount, @ColorInt int firstRowColor) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        firstRowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstRowPaint.setColor(firstRowColor);
        firstRowPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        // Layout position rather than adapter position, so offsets follow where the view is being
        // laid out.
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        boolean isLastRow = isLastRow(parent, pos, spanCount, childCount);
        // Each item gives up spacing*(spanCount-1)/spanCount pixels, split between its left and
        // right sides by column (taken as pos % spanCount) so every gutter adds up to spacing.
        // With spacing 12 and 3 spans, maxSpacing is 8 and rightSpacing 4: column 0 gets 0/8,
        // column 1 gets 4/4, column 2 gets 8/0, and each gutter is 8+4 or 4+8 = 12.
        int maxSpacing = (spacing * (spanCount - 1)) / spanCount;
        int rightSpacing = spacing - maxSpacing;
        int leftSpacing = (pos % spanCount) * rightSpacing;
        // No top offset; the bottom gap is dropped on the last row so the grid ends flush.
        rect.set(leftSpacing, 0,
                maxSpacing - leftSpacing, isLastRow ? 0 : spacing);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Drawn after the children, so the bars sit on top of item content.
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(childAt);
            // Only children in the first row get bars; inside this branch pos < spanCount always
            // holds, so both bars use firstRowPaint.
            if (pos <= spanCount - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                // Bar below the child
                int left = childAt.getLeft();
                int right = childAt.getRight();
                // The bar spans the child's width, starting just past its bottom margin and
                // spacing pixels tall.
                int top = childAt.getBottom() + layoutParams.bottomMargin;
                int bottom = top + spacing;

                if (paint != null && firstRowPaint != null) {
                    c.drawRect(left, top, right, bottom,
                            pos < spanCount ? firstRowPaint : paint);
                }
                // Bar to the right of the child
                top = childAt.getTop();
                // Extended by spacing past the child's bottom so the vertical bar also fills the
                // corner where it meets the bar underneath.
                bottom = childAt.getBottom() + spacing;
                left = childAt.getRight() + layoutParams.rightMargin;

                right = left + spacing;

                if (paint != null && firstRowPaint != null) {
                    c.drawRect(left, top, right, bottom,
                            pos < spanCount ? firstRowPaint : paint);
                }
            }
        }
    }

    /**
     * Grid case compares the 1-based row of pos with the row count, ceil(childCount/spanCount),
     * treating every item as one span. With 7 items in 3 spans there are 3 rows; pos 6 is row
     * 6/3+1 = 3, the last, while pos 5 is row 2.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount % spanCount == 0 ?
                    childCount / spanCount : (childCount / spanCount + 1);
            pos = pos / spanCount + 1;
            return childCount == pos;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // The last row holds the trailing childCount % spanCount items, or a full
                // spanCount when that is zero: with 7 items in 3 spans only pos 6 qualifies, with
                // 6 items pos 3 to 5.
                return pos >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            } else {
                // Horizontal case: true for every position whose 1-based index is a multiple of
                // spanCount, e.g. positions 2, 5 and 8 with 3 spans.
                return (pos + 1) % spanCount == 0;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the layout manager is neither grid type.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return -1;
    }
}
