/*
 * Callback told which quality item has become current.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

interface PlayerStateListener {
    fun onStateChanged(curItem: QualityItem)
}
