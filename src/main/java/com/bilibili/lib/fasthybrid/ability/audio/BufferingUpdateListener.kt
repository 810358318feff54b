/*
 * Callback that receives the wrapping player and a buffering percentage.
 */
package com.bilibili.lib.fasthybrid.ability.audio

interface BufferingUpdateListener {
    fun onBufferingUpdate(player: AudioPlayer, percent: Int)
}
