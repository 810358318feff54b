/*
 * Shared error handler that passes each subscription error to ErrorReporter2; loadRecommend uses
 * it for failed recommendation requests.
 */
package com.bilibili.bangumi.logic.page.detail

import app.player.ErrorReporter2
import rx.functions.Action1

internal class ErrorLogAction : Action1<Throwable> {

    override fun call(t: Throwable) {
        logError(t)
    }

    fun logError(t: Throwable) {
        ErrorReporter2.report(t)
    }

    companion object {

        val instance = ErrorLogAction()
    }
}
