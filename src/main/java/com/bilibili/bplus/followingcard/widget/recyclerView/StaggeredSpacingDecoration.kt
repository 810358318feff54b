package com.bilibili.bplus.followingcard.widget.recyclerView

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

/**
 * Adds spacing only to staggered-grid children that isShowDecration accepts for their adapter
 * position. All other children keep the rect from super.
 */
class StaggeredSpacingDecoration(
        private val divider: Float,
        private val isShowDecration: (Int) -> Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        val staggeredParams = view.layoutParams
        if (staggeredParams !is StaggeredGridLayoutManager.LayoutParams) {
            return
        }
        val divider = divider.toInt()
        if (!isShowDecration(position)) {
            return
        }
        outRect.top = divider
        // A divider of 10 gives 10 on the outer side and 5 on the inner side. When the span index is 0 the
        // outer side is left; otherwise it is right.
        if (staggeredParams.spanIndex == 0) {
            outRect.left = divider
            outRect.right = divider / 2
        } else {
            outRect.right = divider
            outRect.left = divider / 2
        }
    }
}
