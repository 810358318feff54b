/*
 * Installs one completion listener on the player context at construction and forwards each
 * completion, with its possibly null player, to the registered listeners through dispatch.
 */
package com.bilibili.norraria.blps.core.business.observable

import app.player.PlayerContext
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Dispatches the completion callback of [PlayerContext] to all listeners.
 */
class CompletionObservable(subject: PlayerContext) :
    BusinessObservable<PlayerContext, IMediaPlayer.OnCompletionListener> (subject) {

    init {
        subject.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
                dispatch { it.onCompletion(iMediaPlayer) }
            }
        })
    }
}
