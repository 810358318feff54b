package com.bilibili.bililive.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.danmaku.bili.R;

/**
 * Spaces the rows of a live list apart (half the app's item spacing above every row but the
 * first), with the given left and right insets in pixels.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int left;
    private final int right;

    public GridSpacingDecoration(Context context, int left, int right) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.item_half_spacing);
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, parent.getChildAdapterPosition(view) == 0 ? 0 : spacing, right, 0);
    }
}
