/*
 * Adds empty, error and loading placeholder rows to MultiTypeAdapter. Each show method replaces
 * the whole list with one placeholder item and refreshes everything. A grid span lookup lets
 * placeholders fill a full row.
 */
package com.bilibili.norraria.skadapter

import android.support.annotation.CallSuper
import android.support.v7.widget.GridLayoutManager

open class StatusViewAdapter(
        emptyViewFactory: ItemDelegate<EmptyItem> = defaultEmptyFactory,
        errorViewFactory: ItemDelegate<ErrorItem> = defaultErrorFactory,
        loadingViewFactory: ItemDelegate<LoadingItem> = defaultLoadingFactory
) : MultiTypeAdapter<Any>() {

    companion object {

        /**
         * Defaults shared by all instances; LoadMoreAdapter reads them through the getters below
         * for its own defaults.
         */
        private var defaultEmptyFactory: ItemDelegate<EmptyItem> = EmptyViewHolder.Creator()
        private var defaultErrorFactory: ItemDelegate<ErrorItem> = ErrorViewHolder.Creator()
        private var defaultLoadingFactory: ItemDelegate<LoadingItem> = LoadingViewHolder.Creator()

        fun getEmptyViewFactory() = defaultEmptyFactory

        fun getErrorViewFactory() = defaultErrorFactory

        fun getLoadingViewFactory() = defaultLoadingFactory
    }

    init {
        // Registered first, so empty, error and loading get view types 0, 1 and 2, and subclass
        // factories follow.
        registerFactories(emptyViewFactory, errorViewFactory, loadingViewFactory)
    }

    @CallSuper
    @JvmOverloads
    open fun showEmptyView(retry: (() -> Unit)? = null) {
        clearItems()
        // The append skips its own notification; one notifyDataSetChanged covers both the clear
        // and the append.
        appendItem(EmptyItem(retry), false)
        notifyDataSetChanged()
    }

    @CallSuper
    @JvmOverloads
    open fun showErrorView(retry: (() -> Unit)? = null) {
        clearItems()
        appendItem(ErrorItem(retry), false)
        notifyDataSetChanged()
    }

    fun showLoadingView() {
        clearItems()
        appendItem(LoadingItem(), false)
        notifyDataSetChanged()
    }

    fun applySpanSizeLookup(gridLayoutManager: GridLayoutManager) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = getItem(position)
                // Placeholders and the load-more footer take every span; other items take one.
                return if (item is EmptyItem || item is ErrorItem || item is LoadingItem || item is FooterItem) gridLayoutManager.spanCount else 1
            }
        }
    }
}
