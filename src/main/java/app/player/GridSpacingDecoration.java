/*
 * Item decoration that spreads a fixed 12dp gutter across the columns of the home grid. It reads
 * the span count from the attached GridLayoutManager and each item's span index from its layout
 * params. Full-width items keep the zero offsets set by the base class.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.DensityUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private HomeSpanSizeLookup spanSizeLookup;

    public GridSpacingDecoration(Context context, HomeSpanSizeLookup spanSizeLookup) {
        // Converted to pixels once, so the gutter does not follow later density changes.
        spacing = DensityUtils.dpToPx(context, 12.0F);
        this.spanSizeLookup = spanSizeLookup;
    }

    /**
     * 实现了对于网格节点间距的规则处理
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // Full-span rows keep the zero offsets from the super call.
        if (lp.getSpanSize() == spanCount) {
            // 满跨度，不处理
        } else {
            // The left inset shrinks with the span index, and right is whatever remains of
            // (spanCount + 1) * spacing / spanCount. With 6 spans and spacing 36px: index 0 gives
            // left 36 and right 6, index 2 gives 24 and 18, index 4 gives 12 and 30.
            outRect.left = (int) (1f * ((spanCount - lp.getSpanIndex()) / (float)spanCount) * spacing);
            outRect.right = (int) (1f * ((spanCount + 1) * spacing) / spanCount - outRect.left);
        }
    }
}
