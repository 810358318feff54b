/*
 * Adapter whose card methods find the head card view holder at adapter position 0 and pass
 * selection, highlight and activity-card updates to it, or read its measured height. Every card
 * method does nothing (or returns 0) when the RecyclerView is null, position 0 has no bound
 * holder, or that holder is of another type.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area


import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoHeadViewHolder
import android.support.v7.widget.RecyclerView
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage

class AreaHeaderAdapter : LoadMoreAdapter() {
    private fun findCardHolder(recyclerView: RecyclerView?): LiveAreaVideoHeadViewHolder? {
        return recyclerView?.findViewHolderForAdapterPosition(0)
            ?.let { it as? LiveAreaVideoHeadViewHolder }
    }

    fun setCardSelected(recyclerView: RecyclerView?, selected: Boolean) {
        findCardHolder(recyclerView)?.startBannerPlay(selected)
    }

    fun setCardHighlighted(recyclerView: RecyclerView?, highlight: Boolean) {
        findCardHolder(recyclerView)?.setFlipperPaused(highlight)
    }

    fun bindActivityCard(
        recyclerView: RecyclerView?,
        index: Int,
        current: NorraRiaAreaPage.ActivityCard
    ) {
        findCardHolder(recyclerView)?.updateActivityCard(index, current)
    }

    fun getCardHeight(recyclerView: RecyclerView?): Int {
        return findCardHolder(recyclerView)?.run {
            // Gives the height from the last measure pass, and falls back to 0 when the holder or
            // its itemView is missing.
            itemView?.measuredHeight
        } ?: 0
    }

    /**
     * 更新第二项占位符的高度，高度有变化时刷新列表
     */
    fun setSelectedIndex(index: Int) {
        // Only position 1 is checked, and only a PlaceholderItem there is changed, so any other
        // item leaves the list untouched.
        getItem(1)?.let { item ->
            if (item is AreaVideoListFragment.PlaceholderItem) {
                // The comparison skips the full notifyDataSetChanged rebind when the same value is
                // set again.
                if (item.placeholderHeight != index) {
                    item.placeholderHeight = index
                    notifyDataSetChanged()
                }
            }
        }
    }

}
