package com.bilibili.lib.fasthybrid.ability.audio

interface SeekCompleteListener {
    /**
     * Only MediaPlayerWrapper calls this. SoundEffectPlayer ignores seeking.
     */
    fun onSeekComplete(player: AudioPlayer)
}
