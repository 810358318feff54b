/*
 * Turns a coin-state update event into a pay-result event and stores the originality flag in the
 * player params bundle. onAttached registers for the update event, and onEvent reads arguments 0,
 * 1 and 2 as the paid flag, the original flag and the status code.
 */
package com.bilibili.multitypeplayer.player.video.adapters

import app.player.EventArgs
import app.player.PlayerContext2
import app.player.EventHub
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import java.io.Serializable

class MTUpdateCoinStateAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
    override fun onAttached() {
        super.onAttached()
        registerEvent(this, "multitypeupdate_coin_state")
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        when (event) {
            "multitypeupdate_coin_state" -> {
                val paySuccess = EventArgs.getBoolean(0, *args)
                val isOriginal = EventArgs.getBoolean(1, *args)
                val statusCode = EventArgs.getInt(2, *args)
                // The posted result carries the paid flag, the status code and a fixed false; the
                // original flag is not included.
                postEvent("DemandPlayerEventPayCoinResult", paySuccess, statusCode, false)
                // Without player params, the pay-result event is still posted, but the original
                // flag is not stored.
                if (playerParams != null) {
                    ParamsBundle.fromParams(playerParams!!).putSerializable("bundle_key_player_params_is_original_video", isOriginal as Serializable)
                }
            }
            else -> {}
        }
    }

}
