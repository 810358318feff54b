/*
 * A fun interface, so a lambda can serve as this completion callback.
 */
package com.bilibili.lib.fasthybrid.ability.audio

fun interface CompletionListener {
    fun onCompletion(player: AudioPlayer)
}
