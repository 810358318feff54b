package com.bilibili.bililive.videoliveplayer.ui.live.home

/** The outcome of a home page request; a destroyed receiver gets none. */
abstract class ResultCallback<T> {
    abstract fun onSuccess(page: T?)

    abstract fun onError(e: Throwable)

    open fun isDestroyed(): Boolean = false
}
