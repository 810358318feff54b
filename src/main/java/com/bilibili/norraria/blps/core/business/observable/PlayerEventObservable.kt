/*
 * Bridges the video view event listener of the player context to many listeners: player events are
 * broadcast without a result, commands return the last listener's answer, and callers can also
 * inject events directly.
 */
package com.bilibili.norraria.blps.core.business.observable

import android.os.Bundle
import app.player.PlayerContext
import com.bilibili.norraria.playercore.videoview.IVideoView

class PlayerEventObservable(subject: PlayerContext) :
    BusinessObservable<PlayerContext, IVideoView.EventListener>(subject) {

    init {
        subject.setViewListener(object : IVideoView.EventListener {
            override fun onPlayerEvent(what: Int, vararg objs: Any?) {
                dispatch { it.onPlayerEvent(what, *objs, ) }
            }

            override fun onCommand(what: Int, args: Bundle?): Boolean {
                var result = false
                dispatch { result = it.onCommand(what, args) }
                return result
            }
        })
    }

    /**
     * 允许外界主动分发指定 [what] 和 [objs]
     */
    fun dispatch(what: Int, vararg objs: Any?) {
        // The spread operator passes objs on as separate arguments rather than as one nested
        // array.
        dispatch { it.onPlayerEvent(what, *objs) }
    }
}
