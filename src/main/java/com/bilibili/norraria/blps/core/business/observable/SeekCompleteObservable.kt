/*
 * Registers one seek-complete listener on the player at construction. Each event is passed to
 * dispatch as a block that calls onSeekComplete with the same player.
 */
package com.bilibili.norraria.blps.core.business.observable

import player.PlayerCore
import tv.danmaku.ijk.media.player.IMediaPlayer

class SeekCompleteObservable(subject: PlayerCore) : BusinessObservable<PlayerCore, IMediaPlayer.OnSeekCompleteListener>(
        subject) {
    init {
        subject.addSeekCompleteListener(object : IMediaPlayer.OnSeekCompleteListener {
            override fun onSeekComplete(player: IMediaPlayer) {
                dispatch {
                    onSeekComplete(player)
                }
            }
        })
    }
}
