/*
 * Wraps an output stream so that each byte written is counted into a ProgressTracker, which then
 * reports progress.
 */
package com.bilibili.bfs

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

internal class ProgressOutputStream(stream: OutputStream, private val tracker: ProgressTracker) : FilterOutputStream(stream) {

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        // Writes to out directly, not through super, whose default would loop over write(Int) byte
        // by byte.
        out.write(b, off, len)
        out.flush()
        tracker.addBytes(len)
    }

    @Throws(IOException::class)
    override fun write(b: Int) {
        out.write(b)
        tracker.addBytes(1)
    }
}
