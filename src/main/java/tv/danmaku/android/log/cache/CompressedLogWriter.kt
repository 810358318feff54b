/*
 * Gathers written bytes into blocks taken from Meta and hands full or timed-out blocks back
 * through meta.submit. The callback given to Meta.create drains each submitted block on the
 * executor by raw-deflating its data into the log file. The same callback rotates that file to the
 * pre file once it reaches 5 MiB. BlockOutputStream's monitor guards the current block.
 */
package tv.danmaku.android.log.cache

import android.util.Log
import app.player.Closeables
import java.io.FileOutputStream
import java.io.IOException
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.zip.Deflater

/**
 * Deflate format writer.
 */
internal class CompressedLogWriter(cacheFile: File,
                                   private val logFile: File,
                                   private val preLogFile: File,
                                   private val submitExecutor: ScheduledExecutorService,
                                   flushMillis: Long) {
    private val buffer = ByteArray(Meta.blockSize() - 8)
    private var fileStream = FileOutputStream(logFile, true)
    /**
     * Level -1 is the default compression level. With nowrap=true the output is raw deflate, with
     * no zlib header or checksum.
     */
    private val deflater = Deflater(-1, true)
    val output: OutputStream = BlockOutputStream(flushMillis)

    private val meta: Meta by lazy {
        Meta.create(cacheFile) { m, b ->
            submitExecutor.submit {
                try {
                    // At 5 * 1024 * 1024 = 5242880 bytes the file is renamed to preLogFile and a
                    // new stream is opened. Resetting the deflater makes the new file start a
                    // fresh deflate stream instead of continuing the old one's state.
                    if (logFile.length() >= 5 * 1024 * 1024) {
                        Closeables.closeQuietly(fileStream)
                        logFile.renameTo(preLogFile)
                        fileStream = FileOutputStream(logFile, true)
                        deflater.reset()
                    }
                    deflater.setInput(b.data())
                    // SYNC_FLUSH ends each block's output on a byte boundary, so everything
                    // submitted so far is decodable from the file. The loop runs until the
                    // deflater has taken all of the block's input.
                    while (!deflater.needsInput()) {
                        val len = deflater.deflate(buffer, 0, buffer.size, Deflater.SYNC_FLUSH)
                        fileStream.write(buffer, 0, len)
                    }
                } catch (e: Exception) {
                    Log.w("DayExpiredCache", "Write error, ${b.describe()}", e)
                    Closeables.closeQuietly(fileStream)
                } finally {
                    // The block goes back to Meta whether the write succeeded or failed.
                    m.release(b)
                }
            }
        }
    }

    inner class BlockOutputStream(flushDelay: Long) : OutputStream() {
        private var block: Meta.BlockWriter? = null

        init {
            // Inside the lambda, this is the stream, so this lock is the same monitor that write
            // and flush use. Every flushDelay ms a partly filled block is submitted without
            // waiting.
            submitExecutor.scheduleWithFixedDelay({
                synchronized(this) {
                    block?.let {
                        meta.submit(it)
                        block = null
                    }
                }
            }, flushDelay, flushDelay, TimeUnit.MILLISECONDS)
        }

        override fun write(b: Int) = throw AssertionError()

        override fun write(b: ByteArray) = write(b, 0, b.size)

        @Synchronized
        override fun write(b: ByteArray, off: Int, len: Int) {
            // Spreads the data over as many blocks as needed. For example, with 100 bytes free in
            // the current block and len 250, the first pass writes 100 and submits the full block.
            // Later passes acquire new blocks for the remaining 150.
            var l = 0
            try {
                while (l < len) {
                    val c = ensureBlock()
                    l += c.write(b, off + l, len - l)
                    c.flush()
                    if (c.remaining() <= 0) {
                        meta.submit(c)
                        block = null
                    }
                }
            } catch (e: InterruptedException) {
                throw IOException(e)
            }
        }

        /**
         * Unlike the timer, this waits until the block has been written and surfaces any failure
         * as an IOException. With no pending block it does nothing.
         */
        @Synchronized
        override fun flush() {
            block?.let {
                awaitResult(meta.submit(it))
                block = null
            }
        }

        private fun ensureBlock(): Meta.BlockWriter {
            return block ?: meta.acquire().also { block = it }
        }

        /**
         * An IOException cause is rethrown as is and any other cause is wrapped. Interruption and
         * cancellation also become IOException.
         */
        private fun <T> awaitResult(future: Future<T>): T {
            try {
                return future.get()
            } catch (e: InterruptedException) {
                throw IOException(e)
            } catch (e: ExecutionException) {
                throw e.cause?.let {
                    if (it is IOException) it else IOException(it)
                } ?: NullPointerException()
            } catch (e: CancellationException) {
                throw IOException(e)
            }
        }
    }

    companion object
}
