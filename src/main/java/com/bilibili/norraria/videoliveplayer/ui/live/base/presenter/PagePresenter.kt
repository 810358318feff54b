/*
 * Base for paged loaders: subclasses fetch a page in doLoad, decide from the data in checkHasNext
 * whether more pages exist, and consume the data in onDataLoaded. refresh and loadNext drive the
 * page counter and loading flag through one shared callback. Results and errors reach the view
 * only while it is attached, and detachView drops the view.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

import com.bilibili.okretro.ApiCallback

abstract class PagePresenter<T, V : LoadErrorCallback>(
    private var view: LoadErrorCallback?
) {

    var page = 0
        private set
    private var loading: Boolean = false
    var hasNext = true
        private set

    val isFirstPage: Boolean
        get() = page <= 1

    private val callback by lazy { InnerDataCallback() }

    fun refresh() {
        page = 1
        hasNext = true
        loading = true
        doLoad(page, callback)
    }

    fun loadNext() {
        if (!loading && hasNext) {
            loading = true
            page++
            doLoad(page, callback)
        }
    }

    @Suppress("UNCHECKED_CAST")
    val typedView: V?
        get() = view as? V

    protected fun getView() = view

    open fun detachView() {
        view = null
    }

    private fun handleResult(data: T) {
        // Passes a null error to the view before hasNext is updated and the subclass gets the
        // data.
        view?.onError(null)
        hasNext = checkHasNext(data)
        onDataLoaded(data)
    }

    private inner class InnerDataCallback : ApiCallback<T>() {

        override fun onDataSuccess(data: T?) {
            loading = false
            // A null success only clears loading; neither the view nor onDataLoaded hears of it.
            if (data != null) {
                handleResult(data)
            }
        }

        override fun onError(t: Throwable?) {
            loading = false
            view?.onError(t)
        }

        override fun isCancel(): Boolean {
            // The callback's cancel check reports the view's hasMore answer, and false once the
            // view is detached.
            return view?.hasMore() ?: false
        }
    }

    protected abstract fun doLoad(page: Int, callback: ApiCallback<T>)

    protected abstract fun checkHasNext(data: T): Boolean

    protected abstract fun onDataLoaded(data: T)
}
