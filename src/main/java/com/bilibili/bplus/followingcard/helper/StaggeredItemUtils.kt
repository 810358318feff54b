/*
 * Makes an item view span every column when the RecyclerView uses a staggered grid, by replacing
 * its layout params with full-span staggered ones; with any other layout manager the view is left
 * as it is.
 */
package com.bilibili.bplus.followingcard.helper

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

object StaggeredItemUtils {

    @JvmStatic
    fun RecyclerView.setFullSpanIfStaggered(itemView: View) {
        if (layoutManager is StaggeredGridLayoutManager) {
            val layoutParams = StaggeredGridLayoutManager.LayoutParams(itemView.layoutParams)
            layoutParams.isFullSpan = true
            itemView.layoutParams = layoutParams
        }
    }
}
