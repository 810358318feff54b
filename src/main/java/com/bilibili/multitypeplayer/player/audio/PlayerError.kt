/*
 * Holds an error code, an extra code and a source; only what is publicly readable.
 */
package com.bilibili.multitypeplayer.player.audio

class PlayerError(val what: Int, private val extra: Int, private val dataSource: String)
