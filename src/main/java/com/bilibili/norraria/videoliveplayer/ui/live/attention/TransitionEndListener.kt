package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.support.transition.Transition
import android.support.transition.TransitionListenerAdapter

internal class TransitionEndListener(private val callback: (() -> Unit)?) : TransitionListenerAdapter() {

    /**
     * Runs the stored callback, if any, each time the transition ends.
     */
    override fun onTransitionEnd(transition: Transition) {
        callback?.invoke()
    }

}
