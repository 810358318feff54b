/*
 * A player adapter that, once attached, listens for playing-page changes; when the resolve params
 * carry an interaction parameter, it feeds extra event 50008 with the current interaction node
 * title.
 */
package com.bilibili.bangumi.player

import app.player.EventHub
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter

class BangumiInteractionAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {
    override fun onAttached() {
        super.onAttached()
        registerEvent(this, "BasePlayerEventPlayingPageChanged")
    }

    override fun onEvent(event: String?, vararg args: Any?) {
        when(event) {
            "BasePlayerEventPlayingPageChanged" -> {
                playerParams?.videoParams?.getResolveParams()?.mInterParam?.let {
                    // A missing node or title becomes an empty string, so the event still fires.
                    val nodeTitle = playerParamsHolder?.params?.videoParams?.interactNode?.title ?: ""
                    feedExtraEvent(50008, nodeTitle)
                }
            }
        }
    }
}
