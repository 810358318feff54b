package com.bilibili.lib.biliwallet.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Comment clarification: headerPosition is -1 when no header is cached.
     */
    private static final String TAG = StickyHeaderDecoration.class.getSimpleName();
    /**
     * The RecyclerView's adapter, used to create the header view and obtain view types.
     */
    RecyclerView.Adapter adapter = null;
    /**
     * Cached header view. When we should display a header we set this view to adapter and bind it.
     */
    View headerView = null;
    /**
     * Current header position.
     */
    int headerPosition = -1;
    /**
     * Cached results of {@link HeaderAdapter#obtainRow(int)}, keyed by view type.
     */
    Map<Integer, Boolean> headerCache = new HashMap<>();
    private int stickyOffset;
    private Rect clipBounds;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Keeps the header view in step with the adapter and the first visible position before
        // this frame is clipped.
        updateHeader(parent);
        if (headerView != null) {
            int headerEndAt = headerView.getTop() + headerView.getHeight();
            // Finds the row just below the sticky header's bottom edge, probed at the horizontal
            // centre of the canvas.
            View child = parent.findChildViewUnder(c.getWidth() / 2, headerEndAt + 1);
            if (isHeaderView(parent, child)) {
                //go push effect
                stickyOffset = child.getTop() - headerView.getHeight();
            } else {
                stickyOffset = 0;
            }
            // clip out the area covered by the sticky header
            clipBounds = c.getClipBounds();
            // Rows draw only below the header's visible bottom edge. With an offset of -20 and a
            // height of 50, that edge is at 30.
            clipBounds.top = stickyOffset + headerView.getHeight();
            c.clipRect(clipBounds);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Reuses the clipBounds set in onDraw, so it relies on onDraw having run first for this canvas.
        if (headerView != null) {
            c.save();
            clipBounds.top = 0;
            // Widens the clip again up to the top, so the header itself can be drawn there.
            c.clipRect(clipBounds, Region.Op.UNION);
            c.translate(0, stickyOffset);
            headerView.draw(c);
            c.restore();
        }
    }

    /**
     * Called from onDraw.
     *
     * @param parent - RecyclerView to decorate
     */
    private void updateHeader(RecyclerView parent) {
        updateAdapter(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // only for Linear now
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int headerPosition = findHeaderPosition(firstVisibleItemPosition);
            // At position 0 the cache and header are cleared, so the header is bound again from
            // scratch.
            if (firstVisibleItemPosition == 0) {
                resetHeader();
            }
            // A result of -1 keeps whatever header is already cached. A header is rebound and
            // remeasured only when its position changes.
            if (headerPosition >= 0 && this.headerPosition != headerPosition) {
                // have to remeasure anyway
                this.headerPosition = headerPosition;
                int viewType = adapter.getItemViewType(headerPosition);
                RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, viewType);
                adapter.bindViewHolder(holder, headerPosition);
                headerView = holder.itemView;
                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerView.setLayoutParams(layoutParams);
                }
                int widthMode = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
                int widthSize = layoutParams.height >= 0 ? layoutParams.height : Integer.MAX_VALUE;

                // must call measure! Or nothing appears
                int availableHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                // Caps the height at the padded parent height. For example, 800 minus paddings of
                // 16 and 16 gives 768, and a size of 100 stays 100.
                availableHeight = widthSize <= availableHeight ? widthSize : availableHeight;
                int maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                int headerWidthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
                int headerHeightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, widthMode);
                headerView.measure(headerWidthSpec, headerHeightSpec);
                // this will work as long as recycler's width does not changes
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            }
        }
    }

    /**
     * Walks backwards to the nearest header at or above the first visible row. For example, with
     * headers at 0 and 5, a first visible row of 7 gives 5. Returns -1 when none is found.
     */
    private int findHeaderPosition(int firstVisibleItemPosition) {
        if (adapter == null || firstVisibleItemPosition >= adapter.getItemCount()) {
            return -1;
        }
        for (int position = firstVisibleItemPosition; position >= 0; position--) {
            int viewType = adapter.getItemViewType(position);
            if (isHeaderAt(viewType)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Wraps {@link HeaderAdapter#obtainRow(int)} to cache its results per view type,
     * since this method could be called multiple times
     */
    private boolean isHeaderAt(int position) {
        if (!headerCache.containsKey(position)) {
            // The cast holds because updateAdapter keeps only adapters that implement
            // HeaderAdapter. Entries last until resetHeader.
            headerCache.put(position, ((HeaderAdapter) adapter).obtainRow(position));
        }
        return headerCache.get(position);
    }

    private boolean isHeaderView(RecyclerView parent, View child) {
        int position = parent.getChildPosition(child);
        return position != -1 && isHeaderAt(adapter.getItemViewType(position));
    }

    private void updateAdapter(RecyclerView parent) {
        RecyclerView.Adapter parentAdapter = parent.getAdapter();
        if (adapter == parentAdapter) {
            return;
        }
        // A new adapter drops the cached header and the cache. Adapters without HeaderAdapter
        // leave adapter null.
        resetHeader();
        if (parentAdapter instanceof HeaderAdapter) {
            this.adapter = parentAdapter;
        } else {
            this.adapter = null;
        }
    }

    private void resetHeader() {
        headerView = null;
        headerPosition = -1;
        headerCache.clear();
    }

    public interface HeaderAdapter {

        /**
         * @param position - view type of the row
         * @return whether or not rows of this view type are headers
         */
        boolean obtainRow(int position);
    }
}
