/*
 * Debug-logs, under the serializedRxData tag, that a Danmaku item was dropped by
 * onBackpressureDrop; the dropped value itself is ignored.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import rx.functions.Action1
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku

object DanmakuCommentDropLogger : Action1<Any> {

    override fun call(t: Any?) {
        LiveLog.logDebug("serializedRxData") { "handle ${Danmaku::class.java.simpleName} onBackpressureDrop" }
    }

}
