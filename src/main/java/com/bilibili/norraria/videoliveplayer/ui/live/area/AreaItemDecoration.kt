package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.ScreenUtils

/**
 * Adds a 12dp edge spacing and a 2dp gap, converted to pixels once at construction.
 */
class AreaItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val edgeSpacing: Int
    private val gapSpacing: Int

    init {
        this.edgeSpacing = ScreenUtils.dpToPx(context, 12.0f)
        this.gapSpacing = ScreenUtils.dpToPx(context, 2.0f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val viewHolder = parent.getChildViewHolder(view) ?: return

        val position = parent.getChildAdapterPosition(view)

        // Positions 0 to 3 get no top offset, and neither does a detached view reporting -1. From
        // position 4 on, each item gets edgeSpacing above it.
        if (position > 3) outRect.top = edgeSpacing

        val layoutParams = view.getLayoutParams()
        if (layoutParams is GridLayoutManager.LayoutParams) {
            // When the span size is 1, the outer side gets the full edge and the inner side (edge - gap) /
            // 2. For example, (12 - 2) / 2 = 5 dp, truncated in pixels. Other values, or other
            // params types, get no horizontal offset.
            if (layoutParams.spanSize == 1 && layoutParams.spanIndex == 0) {
                outRect.left = edgeSpacing
                outRect.right = (edgeSpacing - gapSpacing) / 2
            } else if (layoutParams.spanSize == 1 && layoutParams.spanIndex == 1) {
                outRect.left = (edgeSpacing - gapSpacing) / 2
                outRect.right = edgeSpacing
            }
        }
    }
}
