/*
 * Forwards player info events, with their what, extra and bundle values, from the player context
 * to listeners, installing the single bridge at construction.
 */
package com.bilibili.norraria.blps.core.business.observable

import android.os.Bundle
import app.player.PlayerContext
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Dispatches info callbacks of [PlayerContext] to all listeners.
 */
class InfoObservable(subject: PlayerContext) :
    BusinessObservable<PlayerContext, IMediaPlayer.OnInfoListener> (subject) {

    init {
        subject.setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(
                iMediaPlayer: IMediaPlayer?,
                what: Int,
                extra: Int,
                bundle: Bundle?
            ) : Boolean {
                var result = false
                // Each listener's return overwrites result, so the player gets only the last
                // listener's answer, or false if none run.
                dispatch { result = it.onInfo(iMediaPlayer, what, extra, bundle) }
                return result
            }
        })
    }
}
