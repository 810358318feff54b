/*
 * Records the result of pay-coin events in a shared static flag, storing 1 when the first event
 * argument is true and 0 otherwise.
 */
package com.bilibili.bangumi.player

import app.player.EventArgs
import app.player.EventHub
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter

class PayCoinAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
    override fun onAttached() {
        super.onAttached()
        registerEvent(this, "DemandPlayerEventPayCoinResult")
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        when(event) {
            "DemandPlayerEventPayCoinResult" -> {
                isCoined = if (EventArgs.getBoolean(0, *args)) 1 else 0
            }
        }
    }

    companion object {
        /**
         * JvmStatic exposes the flag to Java as a static; all instances share it, and it keeps its
         * value until the next event.
         */
        @JvmStatic
        var isCoined: Int = 0
    }
}
