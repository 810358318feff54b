/*
 * Base for buffers over a fixed window of a mapped file. It adds read-only and shared flags and a
 * diagnostic string to the position and limit bookkeeping inherited from ByteBufferBase.
 */
package app.player

import com.bilibili.lib.blkv.internal.NativeBridge
import java.io.Closeable

abstract class BoundedByteBuffer internal constructor(offset: Int, size: Int) : ByteBufferBase(offset, size), Closeable {
    abstract val isReadOnly: Boolean
    abstract val isShared: Boolean

    override fun toString(): String {
        return "MapByteBuffer(offset=$offset, size=$size, readOnly=$isReadOnly, shared=$isShared, mark=$mark, position=${peekPosition()}, limit=${limitValue()})"
    }

    companion object {
        /**
         * Read once from native code, when the companion is first used.
         */
        val pageSize = NativeBridge.pageSize()

        /**
         * Size below which a mapped file is never shrunk (four blocks); one page.
         */
        fun blockSize(): Int = pageSize
    }
}
