/*
 * Read-only holder pairing an integer count with a liveRoomEmpty flag.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

class AttentionCounts(val count: Int, val liveRoomEmpty: Boolean) {
}
