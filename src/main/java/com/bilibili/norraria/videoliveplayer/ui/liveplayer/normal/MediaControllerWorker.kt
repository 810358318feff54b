/*
 * Lets the live media controllers show network status text and broadcasts the result of
 * isPlayingWithFreeData(). Each time the controller changes, a callback matching its orientation
 * is bound. The three network hooks re-send event 538 after the base handling.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import player.LiveRoomHorizontalMediaController
import app.player.LiveRoomVerticalMediaController
import app.player.MediaController
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.NetworkStatePlayerAdapter

class MediaControllerWorker : NetworkStatePlayerAdapter() {

    /**
     * 横版的callback
     */
    private var landscapeCallback: LiveRoomHorizontalMediaController.NetworkStatusCallback? = null

    /**
     * 竖版的callback
     */
    private var verticalCallback: LiveRoomVerticalMediaController.NetworkStatusCallback? = null

    override fun onMediaControllerChanged(oldController: MediaController, newController: MediaController) {

        if (newController is LiveRoomHorizontalMediaController) {
            //横版
            if (landscapeCallback == null) {
                landscapeCallback = object : LiveRoomHorizontalMediaController.NetworkStatusCallback {
                    override fun getNetworkName(): String? {
                        return getStatusTitle()
                    }
                }
            }

            newController.bindNetworkStatusCallback(landscapeCallback!!)

        } else if (newController is LiveRoomVerticalMediaController) {
            //竖版
            if (verticalCallback == null) {
                verticalCallback = object : LiveRoomVerticalMediaController.NetworkStatusCallback {
                    override fun getStatusText(): String? {
                        return getStatusTitle()
                    }
                }
            }

            newController.bindNetworkStatusCallback(verticalCallback!!)

        }
    }

    override fun handleNetworkState() {
        super.handleNetworkState()
        // Sent after super, so the event follows whatever the base class did. The same pair is
        // sent again on resume and on network restore.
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
