package com.bilibili.norraria.videoliveplayer.ui.live.attention

import app.player.ac
import app.player.ad

internal class TransitionEndListener(private val callback: (() -> Unit)?) : ad() {

    /**
     * Runs the stored callback, if any, each time a is called.
     */
    override fun a(transition: ac) {
        callback?.invoke()
    }

}
