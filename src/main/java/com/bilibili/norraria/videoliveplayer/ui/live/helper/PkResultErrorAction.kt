package com.bilibili.norraria.videoliveplayer.ui.live.helper

import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Logs only when LiveLog.isLevelEnabled(1) holds; a null throwable is logged with the message alone,
 * otherwise the throwable is passed along with it.
 */
object PkResultErrorAction : Action1<Throwable?> {
    override fun call(throwable: Throwable?) {
        logError(throwable)
    }

    fun logError(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            if (t == null) {
                val message = "startPkResultAnimator onError"
                BLog.e(PkWidgetHelper.TAG, message ?: "")
            } else {
                val message = "startPkResultAnimator onError"
                BLog.e(PkWidgetHelper.TAG, message ?: "", t)
            }
        }
    }
}
