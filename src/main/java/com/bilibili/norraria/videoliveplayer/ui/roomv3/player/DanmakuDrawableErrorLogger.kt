/*
 * Error-logs failures of the StyledText Rx stream; call forwards to logError, which records only
 * the class name and the throwable's message under serializedRxData.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText

object DanmakuDrawableErrorLogger : Action1<Throwable> {
    fun logError(e: Throwable) {
        LiveLog.logError("serializedRxData") { "handle ${StyledText::class.java.simpleName} onerror:${e.message}" }
    }

    override fun call(t: Throwable) {
        logError(t)
    }
}
