/*
 * Adds spacing around items in the related-content grid. Section items get a large top gap; other
 * items get a large gap on the outer edge and a small one on the inner edge, chosen by column, and
 * videos also get a large bottom gap. Loading footers get no offsets.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GameDetailItemDecoration extends RecyclerView.ItemDecoration {

    private int largeSpacing;

    private int smallSpacing;

    private RelatedContentAdapter adapter;

    public GameDetailItemDecoration(Context context, RelatedContentAdapter adapter) {
        // Both gaps are read once in pixels from the biligame_dip_12 and biligame_dip_6
        // dimensions.
        largeSpacing = context.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
        smallSpacing = context.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_6);
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder != null) {
            if (holder instanceof LoadingViewHolder) {
                return;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewAdapterPosition();
            // Section items get only a top gap, with no side offsets.
            if (adapter.isSectionType(position)) {
                outRect.top = largeSpacing;
            } else {
                // Non-grid layout params leave the index at 0, so they are spaced like the left
                // column.
                int spanIndex = 0;
                if (layoutParams instanceof GridLayoutManager.LayoutParams) {
                    spanIndex = ((GridLayoutManager.LayoutParams) layoutParams).getSpanIndex();
                }
                // In the two-column grid, even span indexes are the left column and get the large
                // gap on the left, odd ones on the right; two neighbours thus have two small gaps
                // between them. An item spanning both columns has index 0 and is spaced like the
                // left column.
                if (spanIndex % 2 == 0) {
                    outRect.left = largeSpacing;
                    outRect.right = smallSpacing;
                } else {
                    outRect.left = smallSpacing;
                    outRect.right = largeSpacing;
                }
                if (holder instanceof VideoViewHolder2) {
                    outRect.bottom = largeSpacing;
                }
            }
        }
    }
}
