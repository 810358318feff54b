/*
 * Implements FileStore on a RandomAccessFile opened in "r" or "rw" mode, depending on readOnly.
 * Lengths are read and set as Int. Regions are memory-mapped into NativeByteBuffer, and locks come
 * from the file's channel. Both close and finalize close the file and then its channel.
 */
package app.player

import com.bilibili.lib.blkv.internal.fallocate
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

class RandomAccessFileStore @Throws(IOException::class) constructor(path: String, readOnly: Boolean) : FileStore(path, readOnly) {

    val file = RandomAccessFile(path, if (readOnly) "r" else "rw")

    private val channel: FileChannel
        get() = file.channel

    @Throws(IOException::class)
    override fun length2(): Int {
        // The store works in Int lengths, so the Long file length is narrowed with toInt.
        return file.length().toInt()
    }

    @Throws(IOException::class)
    override fun setLength2(length: Int) {
        file.setLength(length.toLong())
    }

    override fun flushRange(offset: Int, length: Int) {
        fallocate(file.fd, offset, length)
    }

    @Throws(IOException::class)
    override fun map(offset: Int, length: Int, shared: Boolean): BoundedByteBuffer {
        // The store's read-only flag is passed to the mapping, so a store opened with "r" yields
        // read-only buffers; shared is passed through unchanged.
        return NativeByteBuffer(file.fd, offset, length, isReadOnly, shared)
    }

    @Throws(IOException::class)
    override fun lock2(position: Long, size: Long, shared: Boolean): FileLock {
        // FileChannel.lock needs a writable channel for an exclusive lock, so a store opened with
        // "r" can take only shared locks and throws NonWritableChannelException otherwise.
        return channel.lock(position, size, shared)
    }

    protected fun finalize() {
        close()
    }

    override fun close() {
        // Closing a RandomAccessFile also closes its channel, so the next call acts on a channel
        // that is already closed.
        Closeables.closeQuietly(file)
        Closeables.closeQuietly(channel)
    }
}
