/*
 * Plays short effects through a shared SoundPoolWrapper, with one loaded sample per path shared
 * across players. setDataSource loads or reuses the sample and records this player in a per-path
 * registry, which obtain consults. A prepared listener registered before the sample id exists is
 * stored, then attached once setDataSource knows the id. start plays a stream, and assigning its
 * id reapplies the stored volume. Position, duration and playing are never updated here, so they
 * keep their initial values.
 */
package com.bilibili.lib.fasthybrid.ability.audio

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SoundEffectPlayer(private val soundPool: SoundPoolWrapper) : AudioPlayer {

    companion object {

        /**
         * Player per path, written by setDataSource. A later player for the same path replaces the
         * earlier entry.
         */
        private val instances = HashMap<String, SoundEffectPlayer>(128)

        fun obtain(src: String, soundPool: SoundPoolWrapper): SoundEffectPlayer {
            // Returns the registered player for src unless it is released. A newly created player
            // enters the map only once setDataSource runs on it.
            return instances[src]?.takeIf { !it.isReleased } ?: SoundEffectPlayer(soundPool)
        }

    }

    /**
     * Applies the current volume whenever a new stream id is set
     */
    private class VolumeProperty<T>(initialValue: Int, val sound: SoundEffectPlayer) : ObservableProperty<Int>(initialValue) {

        /**
         * Runs on every assignment of streamID, including resets to the sentinel.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // Int.MIN_VALUE means there is no playing stream, so no volume is applied.
            if (newValue != Int.MIN_VALUE) {
                sound.soundPool.setVolume(sound.streamID, sound.volume.first, sound.volume.second)
            }
        }

    }

    private var isReleased = false

    private var looping = false
    private var position = 0
    private var duration = 0
    private var playing = false
    private var prepared = false
    private var preparedListener: PreparedListener? = null

    /**
     * Sample id from the pool, with Int.MIN_VALUE meaning none. hasStreamId tests this field, not
     * streamID.
     */
    private var soundId = Int.MIN_VALUE

    /**
     * Id of the stream returned by play, with Int.MIN_VALUE meaning none. Every assignment goes
     * through VolumeProperty.
     */
    private var streamID by VolumeProperty<Int>(Int.MIN_VALUE, this)

    private fun hasStreamId(): Boolean = soundId != Int.MIN_VALUE
    private fun hasActiveStream(): Boolean = streamID != Int.MIN_VALUE

    private var path: String? = null

    private var volume = 1f to 1f

    fun isLooping(): Boolean = looping

    override fun setLooping(looping: Boolean) {
        if (hasActiveStream()) {
            // In SoundPool, -1 loops forever and 0 plays once. The value is stored so that the
            // next start uses it.
            soundPool.setLoop(streamID, if (looping) -1 else 0)
        }
        this.looping = looping
    }

    override fun getCurrentPosition(): Int = position

    override fun getDuration(): Int = duration

    override fun isPlaying(): Boolean = playing

    private fun setPrepared(prepared: Boolean) {
        this.prepared = prepared
    }

    override fun isPrepared(): Boolean = prepared

    fun setReleased(released: Boolean) {
        this.isReleased = released
    }

    override fun setVolume(left: Float, right: Float) {
        if (hasActiveStream()) {
            soundPool.setVolume(streamID, left, right)
        }
        // Stored so that start and the volume property apply it to later streams.
        volume = left to right
    }

    override fun setOnCompletionListener(listener: CompletionListener?) {
        // no-op
    }

    override fun setOnSeekCompleteListener(listener: SeekCompleteListener?) {
        // no-op
    }

    override fun setOnBufferingUpdateListener(listener: BufferingUpdateListener?) {
        // no-op
    }

    override fun setOnPreparedListener(listener: PreparedListener?) {
        // Once a sample id exists, path was set in the same setDataSource call, so the non-null
        // assertions hold.
        if (hasStreamId()) {
            if (listener != null) {
                soundPool.whenLoaded(path!!, soundId) {
                    setPrepared(true)
                    listener.onPrepared(this)
                }
            } else {
                // Drops the pending callback for this path and sample.
                soundPool.cancelLoad(path!!, soundId)
            }
        } else {
            //this one will be called when data source is set
            preparedListener = listener
        }
    }

    override fun setOnErrorListener(listener: ErrorListener?) {
        // no-op
    }

    override fun setOnInfoListener(listener: InfoListener?) {
        // no-op
    }

    /**
     * Stops the stream and unloads the sample. path and prepared keep their values, so
     * prepareAsync can reload the same path.
     */
    override fun reset() {
        if (hasStreamId()) {
            if (hasActiveStream()) {
                soundPool.stop(streamID)
                streamID = Int.MIN_VALUE
            }
            soundPool.unloadStream(path, soundId)
            soundId = Int.MIN_VALUE
        }
    }

    override fun setDataSource(path: String?) {
        if (path == null) {
            return
        }
        if (hasStreamId()) {
            // Unloads the previous sample before switching to the new path.
            reset()
        }
        this.path = path

        // Samples are shared per path. A path already loaded by any player reuses its id and
        // reports prepared once that sample is loaded, without loading again.
        val existingStreamId = soundPool.findStreamId(path)

        // A path already in the pool reuses its sample id. Otherwise the path is loaded with
        // priority 1.
        soundId = existingStreamId ?: soundPool.load(path, 1)
        if (preparedListener != null) {
            // Registered once soundId is known. If loading has already finished, whenLoaded() runs
            // the listener at once.
            setOnPreparedListener(preparedListener)
        }
        if (existingStreamId == null) {
            // Records only newly loaded samples, so a reused id is not written twice.
            soundPool.putStreamId(path, soundId)
        }

        instances[path] = this
    }

    override fun prepareAsync() {
        val path = this.path
        // Reloads only after reset has cleared the sample id. While a sample is held, this does
        // nothing.
        if (!hasStreamId() && path != null) {
            setDataSource(path)
        }
    }

    override fun start() {
        if (hasStreamId()) {
            // Uses priority 0, loop -1 or 0, and rate 1. Assigning the result also triggers
            // VolumeProperty to reapply the volume.
            streamID = soundPool.play(soundId, volume.first, volume.second, 0, if (isLooping()) -1 else 0, 1f)
        }
    }

    override fun pause() {
        if (hasActiveStream()) {
            soundPool.pause(streamID)
        }
    }

    override fun stop() {
        if (hasActiveStream()) {
            // Runs only while a stream is active. The sample stays loaded, so start can play it
            // again.
            setPrepared(false)
            soundPool.stop(streamID)
            streamID = Int.MIN_VALUE
        }
    }

    override fun seekTo(msec: Int) {
        // no-op
    }

    override fun release() {
        // Marking the player released stops obtain from returning it. soundId and streamID keep
        // their values.
        setPrepared(false)
        setReleased(true)
        if (hasStreamId()) {
            if (hasActiveStream()) {
                soundPool.stop(streamID)
            }
            soundPool.unloadStream(path, soundId)
        }
    }

}
