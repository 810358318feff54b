/*
 * Declares the player operations a caller drives: screen mode, a nullable int event callback,
 * formatted logging, play with parameters reporting success, pause, a playing check, stop and
 * release.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.IntEventCallback
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams

interface PlayerListener2 {
    fun setPlayerScreenMode(mode: Int)
    fun setPlayerListener(callback: IntEventCallback?)
    fun log(format: String, vararg args: Any)
    fun play(params: PlayerParams): Boolean
    fun pause()
    fun isPlaying(): Boolean
    fun stop()
    fun release()
}
