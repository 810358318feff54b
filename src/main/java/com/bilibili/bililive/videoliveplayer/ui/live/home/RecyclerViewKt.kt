/*
 * Marks the view holder of each child laid out by the layout manager as detached. Holders that are
 * not ItemViewHolders are skipped, and nothing happens without a layout manager.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.support.v7.widget.RecyclerView
import com.bilibili.norraria.skadapter.ItemViewHolder

fun RecyclerView.releaseChildViewHolders() {
    val manager = layoutManager as? RecyclerView.LayoutManager
    if (manager != null) {
        for (i in 0 until manager.childCount) {
            val view = manager.getChildAt(i)
            if (view != null) {
                (getChildViewHolder(view) as? ItemViewHolder<*>)?.markDetached()
            }
        }
    }
}
