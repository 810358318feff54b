/*
 * Error-logs failures of the Danmaku Rx stream; call forwards to logError, which records the class
 * name and the throwable's message, not its stack trace.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku

object DanmakuCommentErrorLogger : Action1<Throwable> {
    fun logError(e: Throwable) {
        LiveLog.logError("serializedRxData") { "handle ${Danmaku::class.java.simpleName} onerror:${e.message}" }
    }

    override fun call(t: Throwable) {
        logError(t)
    }
}
