/*
 * Hands background-playback state to whichever live media controller is active. When the
 * controller-changed event arrives, start() binds one of two callbacks, chosen by the controller's
 * type. Each callback answers from the worker's inherited player state.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import player.LiveRoomHorizontalMediaController
import app.player.LiveRoomVerticalMediaController
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BackgroundPlayWorker

class ControllerChangeWorker : BackgroundPlayWorker() {

    override fun start() {
        super.start()

        subscribeEvents({ s, objects ->
            when (s) {
                "LivePlayerEventOnMediaControllerChanged" -> {
                    // The new controller is read from the second event argument, so a shorter
                    // payload or a controller of another type binds nothing.
                    if (objects.size >= 2 && objects[1] is LiveRoomHorizontalMediaController) {
                        (objects[1] as LiveRoomHorizontalMediaController).bindBackgroundActionCallback(mediaCallback)

                    }

                    if (objects.size >= 2 && objects[1] is LiveRoomVerticalMediaController) {
                        (objects[1] as LiveRoomVerticalMediaController).bindBackgroundActionCallback2(verticalCallback)
                    }
                }

            }
        }, "LivePlayerEventOnMediaControllerChanged")
    }


    /**
     * 横版的后台播放回调
     */
    private val mediaCallback = object : LiveRoomHorizontalMediaController.BackgroundActionCallback {
        // Reports enabled only when player params exist and the inherited flag is set; without
        // params it answers false.
        override fun isBackgroundMusicEnabled(): Boolean {
            return playerParams != null && isBackgroundMusicEnabled
        }
    }

    /**
     * 竖版的后台播放回调
     */
    private val verticalCallback = object : LiveRoomVerticalMediaController.BackgroundMusicCallback {
        // Same rule as the horizontal callback, so both orientations give the same answer.
        override fun isBackgroundMusicEnabled(): Boolean {
            return playerParams != null && isBackgroundMusicEnabled
        }
    }
}
