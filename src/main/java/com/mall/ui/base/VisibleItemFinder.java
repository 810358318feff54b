package com.mall.ui.base;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The items at the edges of what a list shows: its top and bottom attached views, their adapter
 * positions, and the list's visible bottom (its height less its bottom padding).
 */
public class VisibleItemFinder {

    private final RecyclerView recyclerView;

    private VisibleItemFinder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static VisibleItemFinder create(RecyclerView recyclerView) {
        return new VisibleItemFinder(recyclerView);
    }

    /** The view that shows highest in the list, or null when none. */
    @Nullable
    public View findTopView() {
        View top = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (top == null || child.getTop() < top.getTop()) {
                top = child;
            }
        }
        return top;
    }

    /** The view that shows lowest in the list, or null when none. */
    @Nullable
    public View findBottomView() {
        View bottom = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (bottom == null || child.getBottom() > bottom.getBottom()) {
                bottom = child;
            }
        }
        return bottom;
    }

    /** The adapter position of the top view, 0 when there is none. */
    public int topPositionOf(@Nullable View view) {
        return view == null ? 0 : recyclerView.getChildAdapterPosition(view);
    }

    public int bottomPositionOf(@Nullable View view) {
        return view == null ? 0 : recyclerView.getChildAdapterPosition(view);
    }

    public int visibleBottom() {
        return recyclerView.getHeight() - recyclerView.getPaddingBottom();
    }

    /* The same, under the names that VisibleRangeScrollListener calls. */
    public static VisibleItemFinder of(RecyclerView recyclerView) {
        return create(recyclerView);
    }

    @Nullable
    public View getFirstVisibleView() {
        return findTopView();
    }

    public int getFirstVisiblePosition(@Nullable View view) {
        return topPositionOf(view);
    }

    @Nullable
    public View getLastVisibleView() {
        return findBottomView();
    }

    public int getLastVisiblePosition(@Nullable View view) {
        return bottomPositionOf(view);
    }

    public int getVisibleBottom() {
        return visibleBottom();
    }
}
