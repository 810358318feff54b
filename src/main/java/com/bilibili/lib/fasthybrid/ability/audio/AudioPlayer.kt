/*
 * Declares the playback contract that both audio backends implement. Listener setters take
 * nullable callbacks, and passing null clears them. MediaPlayerWrapper forwards each call to a
 * MediaPlayer. SoundEffectPlayer maps what it can onto a shared SoundPool and ignores the rest.
 */
package com.bilibili.lib.fasthybrid.ability.audio

/**
 * API of a player backend like MediaPlayer or SoundPool
 */
interface AudioPlayer {

    fun setLooping(looping: Boolean)
    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun isPlaying(): Boolean
    fun isPrepared(): Boolean
    fun setOnCompletionListener(listener: CompletionListener?)
    fun setOnSeekCompleteListener(listener: SeekCompleteListener?)
    fun setOnBufferingUpdateListener(listener: BufferingUpdateListener?)
    fun setOnPreparedListener(listener: PreparedListener?)
    fun setOnErrorListener(listener: ErrorListener?)
    fun setOnInfoListener(listener: InfoListener?)
    fun reset()
    fun setDataSource(path: String?)
    fun prepareAsync()
    fun start()
    fun pause()
    fun stop()
    fun seekTo(msec: Int)
    fun release()
    fun setVolume(left: Float, right: Float)

}
