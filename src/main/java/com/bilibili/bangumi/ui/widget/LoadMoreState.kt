/*
 * Holds observable values for the load-more footer's data binding and forwards load requests to
 * the supplied NavigatorListener.
 */
package com.bilibili.bangumi.ui.widget

import android.databinding.ObservableBoolean
import android.databinding.ObservableInt

class LoadMoreState(count: Int, private val loadMoreHandler: NavigatorListener) {
    private val count = ObservableInt(0)
    /**
     * Computed once from the constructor count, so it is true only when count equals the idle
     * value 0, and it does not follow later changes to count.
     */
    private val hasMore = ObservableBoolean(count == LoadMoreViewHolder.getStateIdle())

    init {
        this.count.set(count)
    }

    fun getCount() = count

    fun getHasMore() = hasMore

    fun loadMore() {
        loadMoreHandler.loadMore()
    }
}
