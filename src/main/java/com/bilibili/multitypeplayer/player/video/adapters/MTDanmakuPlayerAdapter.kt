/*
 * Listens for the danmaku-params-resolved event after attachment and answers it by feeding extra
 * event 5005 with a flag saying whether danmaku is closed. The flag comes from the current player
 * params, using the overlay config property first and then the danmaku closed state.
 */
package com.bilibili.multitypeplayer.player.video.adapters

import app.player.EventHub
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter

class MTDanmakuPlayerAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController),
        EventHub.EventListener {
    private val DANMAKU_CLOSED_BY_SERVER = "closed_by_server"
    override fun onAttached() {
        super.onAttached()

        // Registration happens in onAttached, so events fired before attachment are not seen.
        registerEvent(this, "BasePlayerEventDanmakuParamsResolved")
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        when (event) {
            "BasePlayerEventDanmakuParamsResolved" -> feedExtraEvent(5005, isDanmakuClosedByServer())
        }
    }

    /**
     * True when the overlay config marks closed_by_server, or when the danmaku is closed. False
     * when there are no player params.
     */
    private fun isDanmakuClosedByServer(): Boolean {
        var closed = false
        val playerParams = playerParams
        if (playerParams != null) {
            if (playerParams.danmakuParams.overlayConfig != null) {
                // Comparing against Boolean.TRUE with equals means a missing property, or one that
                // is not a Boolean, leaves closed false.
                if (java.lang.Boolean.TRUE == playerParams.danmakuParams.overlayConfig?.getProperty(DANMAKU_CLOSED_BY_SERVER)) {
                    closed = true
                }
            }
            if (!closed && playerParams.danmakuParams.isClosed) {
                closed = true
            }
        }
        return closed
    }
}
