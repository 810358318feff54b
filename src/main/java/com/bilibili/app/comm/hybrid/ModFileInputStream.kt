/*
 * Reads a file through a stream that opens on first use and counts the bytes it has consumed.
 * available() reports the remaining bytes against the length taken at construction. On close, the
 * time from open to close is logged when debug logging is on. All members share one lock, so the
 * counters stay consistent across threads.
 */
package com.bilibili.app.comm.hybrid

import android.os.SystemClock
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

internal class ModFileInputStream(private val file: File) : InputStream() {

    private val size = file.length().toInt()
    private var stream: InputStream? = null
    @Volatile
    private var bytesRead: Int = 0
    private var openTimeMillis: Long = 0

    @Synchronized
    private fun openStream(): InputStream {
        // The file is opened on the first read, skip or close, and timing starts at that moment.
        if (stream == null) {
            stream = FileInputStream(file)
            openTimeMillis = SystemClock.elapsedRealtime()
        }
        // Reached only after the assignment above, so the stream is non-null here.
        return stream!!
    }

    @Synchronized
    override fun read(buffer: ByteArray?, off: Int, len: Int): Int {
        val nread = openStream().read(buffer, off, len)
        if (nread > 0) {
            bytesRead += nread
        }
        return nread
    }

    @Synchronized
    override fun read(): Int {
        val buffer = ByteArray(1)
        // single byte as 0..255, or -1 at end of stream
        return if (read(buffer, 0, 1) > 0) buffer[0].toInt() and 0xFF else -1
    }

    @Synchronized
    override fun available(): Int {
        // For example, with a 1000-byte file of which 400 bytes have been read or skipped, this
        // returns 600.
        return size - bytesRead
    }

    @Synchronized
    override fun skip(n: Long): Long {
        val skipped = openStream().skip(n).toInt()
        if (skipped > 0) {
            bytesRead += skipped
        }
        return skipped.toLong()
    }

    @Synchronized
    override fun close() {
        // A stream that was never read is opened here just to be closed. In that case the logged
        // time is near zero.
        openStream().close()
        if (WebDebugLog.isDebugEnabled()) {
            WebDebugLog.info("Time of reading "
                + file.name + ": " + (SystemClock.elapsedRealtime() - openTimeMillis) + "ms")
        }
    }

}
