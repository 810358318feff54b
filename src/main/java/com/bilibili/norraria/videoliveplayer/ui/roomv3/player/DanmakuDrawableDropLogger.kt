/*
 * Debug-logs that a StyledText item was dropped by onBackpressureDrop, using the same
 * serializedRxData tag; the dropped value itself is ignored.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.videoplayer.core.danmaku.comment.StyledText

object DanmakuDrawableDropLogger : Action1<Any> {

    override fun call(t: Any?) {
        LiveLog.logDebug("serializedRxData") { "handle ${StyledText::class.java.simpleName} onBackpressureDrop" }
    }

}
