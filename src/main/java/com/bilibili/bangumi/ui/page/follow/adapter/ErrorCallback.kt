/*
 * Rx error handler for fire-and-forget requests: call passes each Throwable to handleError, which
 * drops it.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import rx.functions.Action1

internal object ErrorCallback : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(e: Throwable) {
        // errors are ignored
    }
}
