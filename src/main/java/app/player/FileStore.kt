/*
 * Abstract handle on an on-disk file. It reports and changes the file's length, maps ranges into
 * BoundedByteBuffer windows, takes file locks and flushes byte ranges.
 */
package app.player

import java.io.Closeable
import java.io.IOException
import java.nio.channels.FileLock

abstract class FileStore internal constructor(val path: String, private val readOnly: Boolean) : Closeable {
    val isReadOnly get() = readOnly

    @Throws(IOException::class)
    abstract fun length2(): Int

    @Throws(IOException::class)
    abstract fun setLength2(size: Int)

    /**
     * size defaults to length2(), evaluated at each call, so map can throw IOException before any
     * mapping starts.
     */
    @Throws(IOException::class)
    abstract fun map(offset: Int = 0, size: Int = length2(), readOnly: Boolean = !this.readOnly): BoundedByteBuffer

    @Throws(IOException::class)
    abstract fun lock2(offset: Long, size: Long, shared: Boolean): FileLock

    abstract fun flushRange(offset: Int, size: Int)
}
