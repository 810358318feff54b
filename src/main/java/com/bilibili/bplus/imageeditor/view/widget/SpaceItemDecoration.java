/*
 * Gives every RecyclerView item a fixed right gap and every item except the one at adapter
 * position 0 a fixed left gap, so the first item sits flush at the start.
 */
package com.bilibili.bplus.imageeditor.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每个item之间的间距设置
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int leftSpacing = 0;
    private int rightSpacing = 0;

    public SpaceItemDecoration(int leftSpacing, int rightSpacing) {
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //不是第一个的格子都设一个左边的间距
        if (parent.getChildAdapterPosition(view) != 0) {
            // getChildAdapterPosition returns -1 for a view no longer in the adapter, which also
            // lands here.
            outRect.left = leftSpacing;
        } else {
            outRect.left = 0;
        }

        outRect.right = rightSpacing;
    }
}
