/*
 * Declares a player option flag check on top of the danmaku host contract.
 */
package tv.danmaku.biliplayer.features.options

import tv.danmaku.biliplayer.features.danmaku.DanmakuHost

interface PlayerOptionsFeature : DanmakuHost {

    fun isOptionEnabled(): Boolean
}
