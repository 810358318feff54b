/*
 * Info callback whose Boolean result is returned to MediaPlayer's info listener.
 */
package com.bilibili.lib.fasthybrid.ability.audio

interface InfoListener {
    fun onInfo(player: AudioPlayer, what: Int, extra: Int): Boolean
}
