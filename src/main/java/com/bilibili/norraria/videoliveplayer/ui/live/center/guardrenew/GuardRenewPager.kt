/*
 * Sends each page request from an auto-paging list to either a refresh or a load-more callback,
 * each with its own page counter. beginRefresh switches requests to refresh mode, and setPageItems
 * ends it and resets the regular counter. The loaded flag decides whether the next request moves a
 * counter forward.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import app.player.AutoPagerAdapter

class GuardRenewPager(pageSize: Int) : AutoPagerAdapter(pageSize) {
    private var refreshing = false
    private var loaded = false
    private var pageIndex = 1
    private var refreshIndex = 1

    // Asks for the next refresh page while refreshing, otherwise for the next regular page.
    private val pageListener = object : AutoPagerAdapter.PageRequestListener {
        override fun onPageRequest(index: Int) {
            if (refreshing) {
                pageCallback?.onRefresh(nextRefreshIndex())
            } else {
                pageCallback?.onLoadPage(nextPageIndex())
            }
        }
    }

    var pageCallback: PageCallback? = null
        set(value) {
            field = value
            // The request listener is installed only through this setter.
            listener = pageListener
        }

    fun hasMoreData(): Boolean {
        // When loadState is 0 or more, one item is left out of the count; e.g. 1 item with
        // loadState 0 gives 0, so no data.
        return itemCount - (if (loadState >= 0) 1 else 0) > 0
    }

    fun beginRefresh() {
        refreshing = true
        refreshIndex = 1
    }

    override fun setPageItems(items: List<Any>?, hasMore: Boolean) {
        loaded = true
        refreshing = false
        // Resets to 1 so that the next load-more after a refresh asks for page 2.
        pageIndex = 1
        super.setPageItems(items, hasMore)
    }

    override fun appendPageItems(items: List<Any>?, hasMore: Boolean) {
        loaded = true
        super.appendPageItems(items, hasMore)
    }

    override fun retryLoad() {
        loaded = false
        super.retryLoad()
    }

    private fun nextPageIndex(): Int {
        // After retryLoad clears loaded, the same page is asked for again; e.g. if page 3 fails,
        // the retry asks for page 3.
        if (loaded) {
            pageIndex += 1
        }
        return pageIndex
    }

    private fun nextRefreshIndex(): Int {
        if (loaded) {
            refreshIndex += 1
        }
        return refreshIndex
    }

    interface PageCallback {
        fun onLoadPage(page: Int)

        fun onRefresh(page: Int)
    }
}
