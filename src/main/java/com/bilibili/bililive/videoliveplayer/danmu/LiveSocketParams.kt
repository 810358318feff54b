package com.bilibili.bililive.videoliveplayer.danmu

/**
 * Where a room's danmaku socket connects (a server of the room's danmaku config) and what its
 * join sends: the room, the viewer and the config's token.
 */
data class LiveSocketParams(val host: String, val port: Int, val roomId: Long, val uid: Long, val token: String?)
