/*
 * Error callback whose Boolean result is returned to MediaPlayer's error listener.
 */
package com.bilibili.lib.fasthybrid.ability.audio

interface ErrorListener {
    fun onError(player: AudioPlayer, what: Int, extra: Int): Boolean
}
