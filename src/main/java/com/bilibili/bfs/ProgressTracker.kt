/*
 * Adds up the bytes written and, after each addition, posts the running count, the total and a
 * fraction to the listener through OkRetroManager's dispatcher.
 */
package com.bilibili.bfs

import com.bilibili.api.base.util.OkRetroManager

internal class ProgressTracker(val listener: ProgressListener, val totalBytes: Long) {
    private var bytesSent: Long = 0

    fun addBytes(bytes: Int) {
        bytesSent += bytes.toLong()
        reportProgress(bytesSent)
    }

    private fun reportProgress(bytes: Long) {
        val progress: Float
        // A negative total gives -1. An exact match gives 1f. Otherwise, 512 of 2048 gives 0.25.
        if (totalBytes < 0) {
            // total length unknown
            progress = -1f
        } else if (bytes == totalBytes) {
            progress = 1f
        } else {
            progress = bytes.toFloat() / totalBytes
        }

        OkRetroManager.getDispatcher().execute { listener.onProgress(bytes, totalBytes, progress) }
    }
}
