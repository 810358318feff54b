/*
 * Maps a live status to a name: 1 gives LIVE, 2 gives ROUND, and any other value, including 0 or
 * negatives, gives PREPARING.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

object PlayerEventNameMapper : (Int) -> String {
    override fun invoke(liveStatus: Int): String {
        return when (liveStatus) {
            1 -> "LIVE"
            2 -> "ROUND"
            else -> "PREPARING"
        }
    }
}
