/*
 * Gives RecyclerView grid items equal outer spacing on both sides, splitting the inner gaps
 * between neighbouring columns. getItemOffsets reads span index and size from GridLayoutManager or
 * StaggeredGridLayoutManager layout params. It then sets left and right from those values and top
 * from spacing. For grids, the number of items in the last row is cached in lastRowCount and
 * recomputed when the item count changes, so the last row gets no bottom offset.
 */
package com.bilibili.pegasus.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int columnSpacing;
    private int spanCount;
    /**
     * -1 forces the first call to compute lastRowCount.
     */
    private int lastItemCount = -1;
    private int lastRowCount;

    public GridSpacingItemDecoration(int spacing, int spanCount){
        this.spacing = spacing;
        this.spanCount = spanCount;
        // Integer division: spacing 10 with spanCount 3 gives columnSpacing 3.
        this.columnSpacing = spacing / spanCount;
    }

    public GridSpacingItemDecoration(int spacing){
        this(spacing, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int spanSize = 1, spanIndex = 0;
        int itemCount = state.getItemCount();
        int position = itemParams.getViewLayoutPosition();
        int top = spacing;

        if (itemParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemParams;
            spanSize = lp.getSpanSize();
            spanIndex = lp.getSpanIndex();
            // Recomputed on position 0 or after a count change, and only for multi-column grids;
            // single-column lists use the spanCount == 1 branch below.
            if ((position == 0 || lastItemCount != itemCount) && spanCount > 1) {
                int childIndex = 0;
                // Scans the last spanCount positions, restarting the counter at each row start.
                // Seven items in three columns give span indexes 1, 2, 0 for positions 4 to 6, so
                // the counter ends at 1.
                for (int i = itemCount - spanCount; i < itemCount; i++) {
                    boolean lastRow = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(i, spanCount) == 0;
                    childIndex = lastRow ? 1 : childIndex + 1;
                }
                lastRowCount = childIndex;
                if (lastItemCount != itemCount) {
                    lastItemCount = itemCount;
                    if (position != 0) {
                        // Items laid out before the count changed were offset with the old
                        // lastRowCount, so all decorations are invalidated on the next frame.
                        parent.post(InvalidateDecorationsRunnable.create(parent));
                    }
                }
            }
        } else if (itemParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemParams;
            spanSize = lp.isFullSpan() ? spanCount : 1;
            spanIndex = lp.getSpanIndex();
        }

        if (spanSize < 1 || spanIndex < 0 || spanSize > spanCount) return;

        // With spacing 10 and columnSpacing 3, columns 0, 1 and 2 get left/right of 10/3, 7/6 and
        // 4/9.
        outRect.left = spacing - columnSpacing * spanIndex;
        outRect.right = columnSpacing + columnSpacing * (spanIndex + spanSize - 1);

        if (spanCount == 1) {
            if (position == itemCount - 1) {
                outRect.bottom = 0;
            }
        } else if (position >= itemCount - lastRowCount && position < itemCount) {
            outRect.bottom = 0;
        }

        outRect.top = top;
    }
}
