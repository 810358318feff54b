/*
 * Rx error callback that forwards any throwable, even null, to ErrorReporter2.
 */
package com.bilibili.lib.fasthybrid

import app.player.ErrorReporter2
import rx.functions.Action1

object ErrorLogSubscriber: Action1<Throwable> {
    override fun call(error: Throwable?) {
        logError(error)
    }

    private fun logError(t: Throwable?) {
        ErrorReporter2.report(t)
    }
}
