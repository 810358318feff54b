/*
 * Sets item spacing for a grid by starting from GridSpacingItemDecoration's offsets and then
 * adjusting them. Full-span staggered items return before any offsets are computed. Two-column
 * staggered grids split one gap between the columns. The top offset is cleared, and a non-positive
 * bottom offset is replaced by 5dp.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class PaintingItemDecoration extends GridSpacingItemDecoration {

    private int spanSize;
    private int spanCount;
    private int spacing;

    public PaintingItemDecoration(int spanSize, int spanCount, Context context) {
        super(spanSize, spanCount);
        this.spanSize = spanSize;
        this.spanCount = spanCount;
        // 5dp converted to pixels once, then used for both the column gap and the bottom gap.
        spacing = (int) DensityUtils3.dpToPx(context, 5);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan()) {
            return; // item that need full span doesn't update offsets
        }

        super.getItemOffsets(outRect, view, parent, state);
        if (spanCount == 2 && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            // 双列的首列只用留右边的spacing，尾列只用留左边的spacing
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
            if (spanIndex == 0) {
                outRect.right = spacing / 2;
            } else if (spanIndex == 1) {
                // The two halves always add up to spacing, even when it is odd: 13px gives 6 on
                // the left column's right and 7 on the right column's left.
                outRect.left = spacing - spacing / 2;
            }
        }
        // Vertical separation comes only from the bottom edge, so any positive top from the parent
        // class is removed.
        if (outRect.top > 0) {
            outRect.top = 0;
        }
        if (outRect.bottom <= 0) {
            outRect.bottom = spacing;
        }
    }
}
