package com.bilibili.norraria.videoliveplayer.ui.live.attention

/**
 * Holds one fixed count, set at construction.
 */
class NeverLiveCount(val neverLiveCount: Int) {
}
