/*
 * Extends the network-state adapter with one behaviour. After network-state handling, resume
 * attempts and network restoration, it runs the parent logic first, then sends event 538 with
 * whether playback uses free data. Media controller changes are ignored.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical

import app.player.MediaController
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.NetworkStatePlayerAdapter

/**
 *
 *  竖屏播放状态监听
 */
class VerticalPlayerStateWorker : NetworkStatePlayerAdapter() {


    override fun onMediaControllerChanged(oldController: MediaController, newController: MediaController) {

    }


    override fun handleNetworkState() {
        super.handleNetworkState()
        sendEvent(538, isPlayingWithFreeData())
    }

    override fun tryResume() {
        super.tryResume()
        sendEvent(538, isPlayingWithFreeData())
    }

    override fun onNetworkRestored() {
        super.onNetworkRestored()
        sendEvent(538, isPlayingWithFreeData())
    }
}
