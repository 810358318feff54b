/*
 * Smooth scroller that ends with the target item centred in the list instead of aligned to an
 * edge.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller

class CenterSmoothScroller(private val context: Context) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Moves by the box centre minus the view centre, using integer halves. For a box of 0..100
        // and a view of 10..30, that gives 50 - 20 = 30. snapPreference is ignored.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }
}
