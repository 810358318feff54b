package com.bilibili.norraria.blps.core.business.observable

import app.player.PlayerContext
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Dispatches errors of [PlayerContext] to all listeners and reports the result of the last one.
 */
class ErrorObservable(subject: PlayerContext) :
    BusinessObservable<PlayerContext, IMediaPlayer.OnErrorListener> (subject) {

    init {
        subject.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
                // Stays false when no listener is called; otherwise each call overwrites it, so
                // only the last listener decides whether the error was handled.
                var result = false
                dispatch { result = it.onError(iMediaPlayer, what, extra) }
                return result
            }
        })
    }
}
