/*
 * Registers an empty proxy marker on the player when constructed; unlike the other observables, it
 * sets up no dispatch of events.
 */
package com.bilibili.norraria.blps.core.business.observable

import player.PlayerCore
import com.bilibili.norraria.playercore.videoview.IVideoView

class NoOpObservable(subject: PlayerCore) : BusinessObservable<PlayerCore, IVideoView.ProxyMarker>(subject) {

    init {
        subject.addProxyMarker(object : IVideoView.ProxyMarker {})
    }
}
