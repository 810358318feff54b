/*
 * Writes frames to a sink and discards unread bodies; it also exposes two non-overlapping ID
 * ranges.
 */
package com.bilibili.comm.bbc.protocol

import okio.BufferedSink
import java.io.IOException

/**
 * Utility methods for message
 */
@Suppress("MemberVisibilityCanBePrivate")
object MessageUtils {

    @JvmStatic
    val smallIdRange = 0..999
    @JvmStatic
    val largeIdRange = 1000..9999

    @JvmStatic
    @Throws(IOException::class)
    fun writeMessage(message: MessageFrame, sink: BufferedSink) {
        message.header.write(sink)
        // writeAll drains the body source to its end, so sending a frame consumes its body.
        sink.writeAll(message.body)
    }

    @JvmStatic
    fun discardBody(message: MessageFrame) {
        val size = message.header.contentLength.toLong()
        // Zero-length bodies are left alone, and any IOException while skipping is swallowed.
        if (size > 0) {
            try {
                SourceUtils.discard(message.body, size)
            } catch (ignored: IOException) {
            }
        }
    }
}
