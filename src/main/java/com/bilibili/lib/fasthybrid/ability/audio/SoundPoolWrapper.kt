package com.bilibili.lib.fasthybrid.ability.audio

import android.media.AudioManager
import android.media.SoundPool
import java.util.concurrent.ConcurrentHashMap

/**
 * One shared pool: up to 10 simultaneous streams on the music stream type, with srcQuality 0.
 */
class SoundPoolWrapper : SoundPool(10, AudioManager.STREAM_MUSIC, 0) {

    /**
     * Loading listeners for every stream id which is currently loading
     *
     * Key is path and stream id, value is the callback
     */
    private val loadingListeners = ConcurrentHashMap<Pair<String, Int>, () -> Unit>()

    /**
     * All loaded resources path -> streamId
     */
    private val streamIds = ConcurrentHashMap<String, Int>()

    /**
     * A status map of all ready streams
     *
     * K -> stream id
     * V -> ready status (true = ready)
     */
    private val readyStreams = ConcurrentHashMap<Int, Boolean>()

    init {
        // Matches completions by sample id across all paths. Only a successful load marks the id
        // ready and runs its listener, which stays registered until the stream is unloaded.
        setOnLoadCompleteListener { _, sampleId, status ->
            loadingListeners.keys.forEach {
                // status 0 means the sample loaded successfully
                if (it.second == sampleId && status == 0) {
                    readyStreams[it.second] = true
                    loadingListeners[it]?.invoke()
                }
            }
        }
    }

    fun whenLoaded(path: String, streamId: Int, listener: () -> Unit) {
        // A sample that is already loaded runs the listener immediately, since its load callback
        // has already fired.
        if (readyStreams[streamId] == true) {
            listener.invoke()
        } else {
            loadingListeners.merge(path to streamId, listener) { old, new -> { old(); new() } }
        }
    }

    fun cancelLoad(path: String, streamId: Int) {
        loadingListeners.remove(path to streamId)
    }

    fun findStreamId(path: String): Int? {
        return streamIds[path]
    }

    fun putStreamId(path: String, streamId: Int) {
        streamIds[path] = streamId
    }

    /**
     * Forgets the path and ready state before unloading, so later lookups load the path afresh.
     */
    fun unloadStream(path: String?, streamId: Int): Boolean {
        forgetStream(path, streamId)
        return unload(streamId)
    }

    private fun forgetStream(path: String?, streamId: Int) {
        readyStreams.remove(streamId)
        streamIds.remove(path)
        loadingListeners.keys.removeAll { it.second == streamId }
    }

    fun releaseAll() {
        super.release()
        // Pending load listeners are dropped together with the pool.
        loadingListeners.clear()
    }

}
