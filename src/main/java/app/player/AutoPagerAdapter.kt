/*
 * Keeps a PagingState object as the last list item, a footer row, and drives page loading through
 * it. Each footer bind calls tryLoadNext, which asks the listener for the next page once. The
 * caller answers with appendPageItems, which inserts before the footer and recomputes the status,
 * or with retryLoad after a failure.
 */
package app.player

import com.bilibili.norraria.skadapter.StatusViewAdapter

@Deprecated("")
open class AutoPagerAdapter(private val pageSize: Int) : StatusViewAdapter() {
    interface PageRequestListener {
        fun onPageRequest(page: Int)
    }

    var listener: PageRequestListener? = null

    private val state: PagingState = PagingState()
    private val callback: PagerCallback = object : PagerCallback {
        override fun onRetry() {
            state.retryIfPending(this@AutoPagerAdapter)
        }

        override fun onLoadMore() {
            state.tryLoadNext(this@AutoPagerAdapter)
        }
    }

    init {
        registerFactories(AutoPagerFooterHolder.AutoPagerFooterFactory(callback))
    }

    open fun setPageItems(items: List<Any>?, updateState: Boolean = true) {
        super.setItems(items)
        state.reset()
        if (updateState) {
            updateStateAfterSet(items)
        }
    }

    /**
     * Example with pageSize 20: after setPageItems of 20 items the footer binds and page 2 is
     * requested. Appending 20 more moves pageIndex to 2 and rebinds the footer, which requests
     * page 3. Appending 5 marks it done.
     */
    open fun appendPageItems(items: List<Any>?, updateState: Boolean = true) {
        val stateIndex = indexOf(state)
        if (stateIndex >= 0) {
            super.insertItemsAt(items, stateIndex, true)
        } else {
            super.appendItems(items, true)
        }
        // Cleared before the status update so that the rebind that follows can request another
        // page.
        state.loadingRequested = false
        if (updateState) {
            updateStateAfterAppend(items)
        }
    }

    private fun updateStateAfterSet(items: List<Any>?) {
        // An empty first page adds no footer, so no page request follows until retryLoad or
        // appendPageItems adds one.
        if (items.isNullOrEmpty()) {
            return
        }
        state.updateStatus(isFullPage(items.size))
        super.appendItem(state, true)
    }

    private fun updateStateAfterAppend(items: List<Any>?) {
        if (state.status == PagingState.STATUS_DONE) {
            return
        }
        val stateIndex = indexOf(state)
        val count = items?.size ?: 0
        state.updateStatus(isFullPage(count))
        if (stateIndex >= 0) {
            state.incrementPage()
        }
        if (stateIndex < 0) {
            super.appendItem(state, true)
        } else {
            super.notifyItemChanged(stateIndex)
        }
    }

    open fun retryLoad() {
        state.setRetryStatus()
        val stateIndex = indexOf(state)
        if (stateIndex >= 0) {
            super.notifyItemChanged(stateIndex)
        } else {
            super.appendItem(state, true)
        }
    }

    open fun isFullPage(itemCount: Int): Boolean {
        return itemCount >= pageSize
    }

    val loadState: Int
        get() = indexOf(state)
}
