package com.bilibili.bplus.followingcard.widget.recyclerView

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class StickyHeaderScrollListener(private val showCallback: (Boolean) -> Unit) : RecyclerView.OnScrollListener() {
    private var stickyIndex = -1
    private var visible = false

    /**
     * Keeps the first card of type -11023. If no card matches, stickyIndex is left unchanged.
     */
    fun findHeaderIndex(cards: ArrayList<FollowingCard<*>>) {
        for (i in cards.indices) {
            val item = cards[i]
            if (item.type == -11023) {
                stickyIndex = i
                break
            }
        }
    }

    /**
     * The callback fires only when visible flips. It gets false when the last completely visible position equals stickyIndex, and
     * true otherwise. The cast throws if the layout manager is not a LinearLayoutManager.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (stickyIndex != -1) {
            val holder = recyclerView.layoutManager as LinearLayoutManager
            val lastCompletelyVisibleItemPos = holder.findLastCompletelyVisibleItemPosition()
            if (lastCompletelyVisibleItemPos == stickyIndex && visible) {
                visible = false
                showCallback(visible)
            } else if (lastCompletelyVisibleItemPos != stickyIndex && !visible) {
                visible = true
                showCallback(visible)
            }
        }
    }
}
