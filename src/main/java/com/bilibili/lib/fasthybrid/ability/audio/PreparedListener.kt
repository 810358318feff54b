package com.bilibili.lib.fasthybrid.ability.audio

interface PreparedListener {
    /**
     * May fire synchronously from setDataSource() when the source is already loaded.
     */
    fun onPrepared(player: AudioPlayer)
}
