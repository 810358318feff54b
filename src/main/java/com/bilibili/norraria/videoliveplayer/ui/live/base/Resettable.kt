package com.bilibili.norraria.videoliveplayer.ui.live.base

/**
 * A battle state whose start guard the battle context clears when the battle is reset.
 */
interface Resettable {
    fun resetBattleStarted()
}
