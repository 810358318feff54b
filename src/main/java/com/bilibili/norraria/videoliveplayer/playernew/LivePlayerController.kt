package com.bilibili.norraria.videoliveplayer.playernew

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams

/** The room's player as the settings panel sees it: its params, the room's kind and its events. */
interface LivePlayerController {
    fun getPlayerParams(): PlayerParams?

    /** A special room (its special type) offers no background play. */
    fun isSpecialRoom(): Boolean

    fun sendEvent(event: String, vararg args: Any)
}
