/*
 * Decides which grid rows get a divider by asking the fragment's adapter. A row draws one only
 * when the holder is non-null, the adapter exists and isLastPromoOrFooter returns true.
 */
package com.bilibili.pegasus.channel.square

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import tv.danmaku.bili.widget.recycler.DividerItemDecoration

class DividerDecoration(color: Int,  height: Int, private val fragment: SquareFragment, private val manager: GridLayoutManager) : DividerItemDecoration(color, height) {
    override fun shouldDrawItem(holder: RecyclerView.ViewHolder?): Boolean {
        return holder != null && fragment.getAdapter()?.isLastPromoOrFooter(holder) ?: false
    }
}
