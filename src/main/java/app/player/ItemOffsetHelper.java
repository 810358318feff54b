/*
 * Computes left offsets for RecyclerView items from the screen width.
 */
package app.player;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetHelper {

    public static void applyGridItemOffset(Rect outRect,
                                        View view, RecyclerView parent, int spanCount,
                                        int startSpace, int endSpace, int midSpace) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int column = itemPosition % spanCount;
        // For width 1080, start and end 30, mid 300 and three spans, (1080-60-900)/6 = 20, so
        // column 2 gets left 40 and column 0 is left unchanged.
        int itemOffset = (ListUtils.getScreenWidth() - startSpace - endSpace-midSpace* spanCount) / ((spanCount - 1) * spanCount);
        if (column != 0) {
            outRect.left = itemOffset * column;
        }
    }

    public static void applyEdgeOffset(Rect outRect, int spanCount, int realWidth) {
        // Gives half of each span's share of the leftover width, for example (1080-900)/3/2 = 30
        // for three items 300 wide.
        int itemOffset = (ListUtils.getScreenWidth() - realWidth * spanCount) / spanCount / 2;
        outRect.left = itemOffset;
    }

}
