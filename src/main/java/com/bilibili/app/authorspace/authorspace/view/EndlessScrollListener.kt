/*
 * Calls onLoadMore once the last attached child is among the final three adapter items. Further
 * calls are blocked until the next scroll state change clears the flag. Subclasses supply
 * onLoadMore.
 */
package com.bilibili.app.authorspace.authorspace.view

import android.support.v7.widget.RecyclerView

/**
 * 滚动监听滚动到底加载更多
 */
abstract class EndlessScrollListener:RecyclerView.OnScrollListener() {

    private var isLoading = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        isLoading = false
        super.onScrollStateChanged(recyclerView, newState)
    }

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx == 0 && dy == 0) {
            // RecyclerView sends a zero-delta callback after layout. It is treated as a state
            // change, so the flag resets and the check runs again.
            onScrollStateChanged(recyclerView, 0)
        }
        if (isLoading) return
        val childCount = recyclerView.childCount
        if (childCount <= 0) return
        val outerAdapter = recyclerView.adapter ?: return
        val lastView = recyclerView.getChildAt(childCount - 1)
        val position = recyclerView.getChildAdapterPosition(lastView)
        // With 20 items, a last visible child at position 17 or later triggers a load.
        if (position >= outerAdapter.itemCount -3) {
            onLoadMore()
            isLoading = true
        }
    }
}
