/*
 * Extends the status-view list with page loading. A footer item at the end shows whether more
 * pages exist, and binding rows near the end requests the next page through the listener. Callers
 * load data with setFirstPage and answer each request with appendPage. The loading flag and footer
 * state keep requests to one at a time and stop them once no more pages remain.
 */
package com.bilibili.norraria.skadapter

open class LoadMoreAdapter(
        footerViewFactory: ItemDelegate<FooterItem> = defaultFooterFactory,
        emptyViewFactory: ItemDelegate<EmptyItem> = StatusViewAdapter.getEmptyViewFactory(),
        errorViewFactory: ItemDelegate<ErrorItem> = StatusViewAdapter.getErrorViewFactory(),
        loadingViewFactory: ItemDelegate<LoadingItem> = StatusViewAdapter.getLoadingViewFactory()
) : StatusViewAdapter(emptyViewFactory, errorViewFactory, loadingViewFactory) {

    companion object {

        /**
         * Shared by all instances as the default footer factory; its view type is registered after
         * the three status factories.
         */
        private var defaultFooterFactory: ItemDelegate<FooterItem> = FooterViewHolder.Creator()
    }

    // footer state 1: more pages can be loaded, 3: no more pages
    private val footer: FooterItem = FooterItem { retry() }
    private var currentPage = 1
    private var preloadCount = 0
    private var loadMoreEnabled = true
    /**
     * Set when a page is requested and cleared by every page or status result, so binding several
     * trailing rows asks for the next page only once.
     */
    private var loading = false
    private var loadMoreListener: ((Int) -> Unit)? = null

    init {
        registerFactories(footerViewFactory)
    }

    fun setPreloadCount(count: Int) {
        preloadCount = Math.max(0, count)
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setLoadMoreListener(listener: ((Int) -> Unit)?) {
        loadMoreListener = listener
    }

    private fun retry() {
        loadMoreListener?.invoke(currentPage)
    }

    private fun requestNextPage() {
        if (!loading) {
            loading = true
            ++currentPage
            loadMoreListener?.invoke(currentPage)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        // With 20 rows and preloadCount 3, binding position 16 or later requests the next page
        // while the footer says more pages exist.
        if (footer.state == 1 && holder.adapterPosition >= itemCount - 1 - preloadCount) {
            requestNextPage()
        }
    }

    fun setFirstPage(items: List<Any>?, hasMore: Boolean) {
        // A null or empty first page leaves the current items and paging state unchanged.
        if (items == null || items.isEmpty()) {
            return
        }
        super.setItems(items)

        currentPage = 1
        loading = false
        if (hasMore) {
            footer.state = 1
        } else {
            footer.state = 3
        }

        if (loadMoreEnabled) {
            if (indexOf(footer) < 0) {
                super.appendItem(footer, true)
            }
        }
    }

    fun appendPage(items: List<Any>?, hasMore: Boolean) {
        loading = false
        if (hasMore) {
            footer.state = 1
        } else {
            footer.state = 3
        }
        val footerPosition = indexOf(footer)
        if (loadMoreEnabled) {
            if (footerPosition < 0) {
                super.appendItems(items, true)
                super.appendItem(footer, true)
            } else {
                // New items go before the footer so it stays last, then the footer at its new
                // position is refreshed to show its new state.
                super.insertItemsAt(items, footerPosition, true)
                super.notifyItemChanged(indexOf(footer))
            }
        } else {
            if (footerPosition >= 0) {
                removeItem(footer, true)
            }
            super.appendItems(items, true)
        }
    }

    /** The number of data items: the footer and the status views not counted. */
    fun getDataCount(): Int = (0 until itemCount).count {
        val item = getItem(it)
        item !is FooterItem && item !is EmptyItem && item !is ErrorItem && item !is LoadingItem
    }

    override fun showEmptyView(retry: (() -> Unit)?) {
        super.showEmptyView(retry)
        loading = false
        // State 3 keeps onBindViewHolder from requesting further pages.
        footer.state = 3
    }

    override fun showErrorView(retry: (() -> Unit)?) {
        super.showErrorView(retry)
        loading = false
        footer.state = 3
    }
}
