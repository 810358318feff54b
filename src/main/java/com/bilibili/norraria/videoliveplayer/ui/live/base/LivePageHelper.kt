/*
 * Pages through results with an injected loader: refresh restarts at page 1, and loadNext moves to
 * the next page only when no load is running and more pages are expected. One shared callback
 * clears the loading flag and hands data or errors to loadComplete. A missing predicate means more
 * pages are always assumed.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base

import com.bilibili.okretro.ApiCallback

class LivePageHelper<T>(
    private val doLoad: (Int, ApiCallback<T>) -> Unit,
    private val loadComplete: (T?, Throwable?) -> Unit,
    private val predicateHasNext: ((T) -> Boolean)?
) {

    var page = 0
        private set
    private var loading: Boolean = false
    var isHasNext = true
        private set

    val isFirstPage: Boolean
        get() = page <= 1

    private val callback by lazy { InnerDataCallback() }

    fun refresh() {
        page = 1
        isHasNext = true
        loading = true
        doLoad(page, callback)
    }

    fun loadNext() {
        // Example: after refresh sets page 1 and the load succeeds, loadNext requests page 2; a
        // second call while page 2 is loading is ignored.
        if (!loading && isHasNext) {
            loading = true
            page++
            doLoad(page, callback)
        }
    }

    private fun handleResult(data: T) {
        isHasNext = predicateHasNext?.invoke(data) ?: true
        loadComplete(data, null)
    }

    private inner class InnerDataCallback : ApiCallback<T>() {

        override fun onDataSuccess(data: T?) {
            loading = false
            // A successful but null result clears loading without calling loadComplete or changing
            // isHasNext.
            if (data != null) {
                handleResult(data)
            }
        }

        override fun onError(t: Throwable?) {
            loading = false
            loadComplete(null, t)
        }
    }
}
