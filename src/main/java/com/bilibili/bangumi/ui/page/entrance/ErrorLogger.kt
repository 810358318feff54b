/*
 * Passes each error it receives, even null, to ErrorReporter2.report.
 */
package com.bilibili.bangumi.ui.page.entrance

import app.player.ErrorReporter2
import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable?> {

    override fun call(error: Throwable?) {
        ErrorReporter2.report(error)
    }


}
