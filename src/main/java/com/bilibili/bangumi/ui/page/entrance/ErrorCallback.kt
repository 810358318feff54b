/*
 * Ignores the Throwable it receives and only runs the given callback.
 */
package com.bilibili.bangumi.ui.page.entrance

import rx.functions.Action1

internal class ErrorCallback(private val callback: () -> Unit) : Action1<Throwable?> {
    override fun call(t: Throwable?) {
        callback.invoke()
    }
    
}
