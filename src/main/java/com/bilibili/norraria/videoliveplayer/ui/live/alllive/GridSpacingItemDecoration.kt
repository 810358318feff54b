/*
 * Gives RecyclerView grid cells their spacing: each item with a view holder gets a 12dp top
 * offset, and single-span cells in span positions 0 and 1 get a full 12dp outer side and a
 * narrower inner side.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.alllive

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import app.player.ScreenUtils

class GridSpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val spacing: Int = ScreenUtils.dpToPx(context, 12f)
    private val gap: Int = ScreenUtils.dpToPx(context, 2f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        if (holder != null) {
            outRect.top = spacing
            if (view.layoutParams is GridLayoutManager.LayoutParams) {
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                // At a density of 1, spacing is 12 and gap is 2, so the inner side is (12 - 2) / 2
                // = 5 and two neighbouring cells sit 10 apart; cells wider than one span or in
                // later spans keep zero side offsets.
                if (layoutParams.spanSize == 1 && layoutParams.spanIndex == 0) {
                    outRect.left = spacing
                    outRect.right = (spacing - gap) / 2
                } else if (layoutParams.spanSize == 1 && layoutParams.spanIndex == 1) {
                    outRect.left = (spacing - gap) / 2
                    outRect.right = spacing
                }
            }
        }
    }

}
