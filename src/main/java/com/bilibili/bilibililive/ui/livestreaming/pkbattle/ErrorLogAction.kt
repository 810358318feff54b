/*
 * Logs any Throwable it receives through ErrorLogger, as an Rx error callback.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle

import app.player.ErrorLogger
import rx.functions.Action1

internal object ErrorLogAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        ErrorLogger.logError(throwable)
    }
}
