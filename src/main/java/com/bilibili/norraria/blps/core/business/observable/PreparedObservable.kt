/*
 * Turns the player's prepared events into dispatches to this observable's listeners. The listener
 * is registered once, in the constructor. Callers can also send a prepared notice on their own
 * through notifyPrepared.
 */
package com.bilibili.norraria.blps.core.business.observable

import player.PlayerCore
import tv.danmaku.ijk.media.player.IMediaPlayer

class PreparedObservable(subject: PlayerCore) : BusinessObservable<PlayerCore, IMediaPlayer.OnPreparedListener>(subject){
    init {
        subject.addPreparedListener(object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(player: IMediaPlayer) {
                // If the player already reports being prepared, the event goes through its
                // notifyPrepared instead of being dispatched here with the player.
                if (subject.isPrepared) {
                    subject.notifyPrepared()
                } else {
                    dispatch {
                        onPrepared(player)
                    }
                }
            }
        })
    }

    /**
     * Listeners get null as the player here, so they must not rely on that argument.
     */
    fun notifyPrepared(){
        dispatch {
            onPrepared(null)
        }
    }
}
