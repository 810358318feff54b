package tv.danmaku.android.log.cache

import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue

/**
 * The blocks that log bytes gather in before they are compressed into the log file. The blocks
 * live in the cache file, mapped into memory, so that what a crash leaves unwritten stays on disk.
 * A block is acquired, written, submitted to the submitter and released by it afterwards.
 */
internal class Meta private constructor(
        private val buffer: MappedByteBuffer,
        private val submitter: (Meta, BlockWriter) -> Future<*>) {

    private val free = LinkedBlockingQueue<BlockWriter>()

    init {
        for (i in 0 until BLOCK_COUNT) {
            free.add(BlockWriter(i))
        }
    }

    /** A free block; waits while all are in use. */
    @Throws(InterruptedException::class)
    fun acquire(): BlockWriter = free.take().also { it.reset() }

    fun submit(block: BlockWriter): Future<*> = submitter(this, block)

    fun release(block: BlockWriter) {
        free.add(block)
    }

    inner class BlockWriter(private val index: Int) {
        private var size = 0

        private val start get() = index * blockSize() + HEADER

        internal fun reset() {
            size = 0
            flush()
        }

        /** Copies as much of the bytes as fit; returns how many did. */
        fun write(b: ByteArray, off: Int, len: Int): Int {
            val n = minOf(len, remaining())
            synchronized(buffer) {
                for (i in 0 until n) {
                    buffer.put(start + size + i, b[off + i])
                }
            }
            size += n
            return n
        }

        /** Records the block's size in the cache file. */
        fun flush() {
            synchronized(buffer) {
                buffer.putInt(index * blockSize(), size)
            }
        }

        fun remaining(): Int = blockSize() - HEADER - size

        fun data(): ByteArray {
            val out = ByteArray(size)
            synchronized(buffer) {
                for (i in 0 until size) {
                    out[i] = buffer.get(start + i)
                }
            }
            return out
        }

        fun describe(): String = "block $index, $size bytes"
    }

    companion object {
        private const val BLOCK_COUNT = 4
        private const val HEADER = 4

        @JvmStatic
        fun blockSize(): Int = 16 * 1024

        fun create(cacheFile: File, submitter: (Meta, BlockWriter) -> Future<*>): Meta {
            cacheFile.parentFile?.mkdirs()
            RandomAccessFile(cacheFile, "rw").use { raf ->
                val map = raf.channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        (BLOCK_COUNT * blockSize()).toLong())
                return Meta(map, submitter)
            }
        }
    }
}
