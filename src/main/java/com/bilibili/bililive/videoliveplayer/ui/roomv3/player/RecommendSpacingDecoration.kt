package com.bilibili.bililive.videoliveplayer.ui.roomv3.player

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The spacing of the recommended rooms' grid after a live ends: half of each margin on every side
 * of a card, so neighbouring cards stand a whole margin apart.
 */
class RecommendSpacingDecoration(private val horizontalMargin: Int, private val verticalMargin: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontalMargin / 2, verticalMargin / 2, horizontalMargin / 2, verticalMargin / 2)
    }
}
