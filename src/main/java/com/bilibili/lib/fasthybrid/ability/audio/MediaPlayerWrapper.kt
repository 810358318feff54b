/*
 * Adapts one MediaPlayer to AudioPlayer. Each listener is wrapped so that callbacks receive this
 * wrapper rather than the raw MediaPlayer. The wrapper also tracks its own prepared flag and the
 * current path. Because of that, setting the same path again skips the MediaPlayer and re-notifies
 * the stored prepared listener. Once released, every call except getCurrentPosition and
 * getDuration does nothing.
 */
package com.bilibili.lib.fasthybrid.ability.audio

import android.media.MediaPlayer
import tv.danmaku.android.log.BLog

class MediaPlayerWrapper : AudioPlayer {

    private val player: MediaPlayer
    /**
     * Last path passed to the MediaPlayer. setDataSource compares against it to skip repeats, and
     * reset clears it so the same path is accepted again.
     */
    private var dataSource: String = ""

    /**
     * Kept so that setDataSource can re-notify the listener synchronously when the same
     * already-prepared path is set again.
     */
    private var preparedListener: PreparedListener? = null

    /**
     * Set only from the prepared callback. A new path, reset(), stop() and release() clear it.
     * prepareAsync() checks it to skip preparing twice.
     */
    private var prepared = false

    /**
     * Guard checked by nearly every method. Once release sets it, the MediaPlayer is never touched
     * again except by the two position getters.
     */
    var isReleased = false

    init {
        player = MediaPlayer()
    }

    override fun setLooping(looping: Boolean) {
        player.isLooping = looping
    }

    override fun getCurrentPosition(): Int {
        return player.currentPosition
    }

    override fun getDuration(): Int {
        return player.duration
    }

    override fun isPlaying(): Boolean {
        // The released check comes first, so the released MediaPlayer is not queried.
        return !isReleased && player.isPlaying
    }

    override fun isPrepared(): Boolean = prepared

    override fun setVolume(left: Float, right: Float) {
        if (!isReleased) {
            player.setVolume(left, right)
        }
    }

    override fun setOnCompletionListener(listener: CompletionListener?) {
        if (!isReleased) {
            if (listener == null) {
                player.setOnCompletionListener(null)
            } else {
                // Wraps the callback so that it receives this wrapper instead of the MediaPlayer
                // argument.
                player.setOnCompletionListener {
                    listener.onCompletion(this@MediaPlayerWrapper)
                }
            }
        }
    }

    override fun setOnSeekCompleteListener(listener: SeekCompleteListener?) {
        if (!isReleased) {
            if (listener == null) {
                player.setOnSeekCompleteListener(null)
            } else {
                player.setOnSeekCompleteListener {
                    listener.onSeekComplete(this@MediaPlayerWrapper)
                }
            }
        }
    }

    override fun setOnBufferingUpdateListener(listener: BufferingUpdateListener?) {
        if (!isReleased) {
            if (listener == null) {
                player.setOnBufferingUpdateListener(null)
            } else {
                player.setOnBufferingUpdateListener { _, percent ->
                    listener.onBufferingUpdate(this@MediaPlayerWrapper, percent)
                }
            }
        }
    }

    override fun setOnPreparedListener(listener: PreparedListener?) {
        if (!isReleased) {
            preparedListener = listener
            if (listener == null) {
                player.setOnPreparedListener(null)
            } else {
                player.setOnPreparedListener {
                    // The flag is set before the callback, so the listener already sees
                    // isPrepared() return true.
                    prepared = true
                    listener.onPrepared(this@MediaPlayerWrapper)
                }
            }
        }
    }

    override fun setOnErrorListener(listener: ErrorListener?) {
        if (!isReleased) {
            if (listener == null) {
                player.setOnErrorListener(null)
            } else {
                player.setOnErrorListener { _, what, extra ->
                    listener.onError(this@MediaPlayerWrapper, what, extra)
                }
            }
        }
    }

    override fun setOnInfoListener(listener: InfoListener?) {
        if (!isReleased) {
            if (listener == null) {
                player.setOnInfoListener(null)
            } else {
                player.setOnInfoListener { _, what, extra ->
                    listener.onInfo(this@MediaPlayerWrapper, what, extra)
                }
            }
        }
    }

    override fun reset() {
        if (!isReleased) {
            // reset returns the MediaPlayer to its idle state, which needs a fresh data source.
            // Clearing the path lets the next setDataSource with the same path reach the player
            // again.
            dataSource = ""
            prepared = false
            player.reset()
        }
    }

    override fun setDataSource(path: String?) {
        if (!isReleased) {
            if (path == null) {
                BLog.w("op_player", "mediaPlayer data source can not be null")
            } else {
                // For example, calling setDataSource("a") twice after preparation completes passes
                // "a" to the MediaPlayer only once. The second call just invokes onPrepared right
                // away. If the path repeats but is not yet prepared, the call does nothing.
                if (dataSource != path) {
                    dataSource = path
                    prepared = false
                    player.setDataSource(path)
                } else if (prepared && preparedListener != null) {
                    // same source already prepared: notify right away
                    preparedListener?.onPrepared(this@MediaPlayerWrapper)
                }
            }
        }
    }

    override fun prepareAsync() {
        // Skipped when already prepared. A repeated set-and-prepare of the same path therefore
        // waits only on the immediate notification from setDataSource.
        if (!isReleased && !prepared) {
            player.prepareAsync()
        }
    }

    override fun start() {
        if (!isReleased) {
            player.start()
        }
    }

    override fun pause() {
        if (!isReleased) {
            player.pause()
        }
    }

    override fun stop() {
        if (!isReleased) {
            // A stopped MediaPlayer has to be prepared again before it can play. Clearing the flag
            // lets the next prepareAsync call through.
            prepared = false
            player.stop()
        }
    }

    override fun seekTo(msec: Int) {
        if (!isReleased) {
            player.seekTo(msec)
        }
    }

    override fun release() {
        if (!isReleased) {
            // The flag is set before the native release, so any later call is ignored.
            isReleased = true
            prepared = false
            player.release()
        }
    }
}
