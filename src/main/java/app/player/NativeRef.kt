/*
 * Owns a native memory address and frees it the matching way on close: munmap with the stored size
 * for mapped blocks, NativeBridge.free otherwise. A zero address marks the ref as closed. After
 * that the address getter throws IOException, and close does nothing, so it can run more than
 * once. map builds a mapped ref from a file descriptor.
 */
package app.player

import com.bilibili.lib.blkv.internal.mmap
import com.bilibili.lib.blkv.internal.munmap
import com.bilibili.lib.blkv.internal.NativeBridge
import java.io.Closeable
import java.io.FileDescriptor
import java.io.IOException

class NativeRef(private var _address: Long, val size: Int, private val fromMmap: Boolean, val offset: Int, val readOnly: Boolean, val shared: Boolean) : Closeable {

    val address: Long
        get() {
            // Zero means closed, so any access after close fails here instead of using a freed
            // address.
            if (_address == 0L) {
                throw IOException("Closed")
            }
            return _address
        }

    @Throws(IOException::class)
    override fun close() {
        if (_address != 0L) {
            if (!fromMmap) {
                NativeBridge.free(_address)
            } else {
                munmap(_address, size)
            }
            // Zeroing the address makes later close calls no-ops and makes the getter throw.
            _address = 0
        }
    }

    override fun toString(): String {
        // Reads the backing field directly, so toString still works after close and prints address
        // 0.
        return "NativeRef(address=$_address, fromMmap=$fromMmap)"
    }

    companion object {

        @Throws(IOException::class)
        fun map(fd: FileDescriptor, offset: Int, size: Int, readOnly: Boolean, shared: Boolean): NativeRef {
            return NativeRef(mmap(fd, offset, size, readOnly, shared),
                    size, true, offset, readOnly, shared)
        }
    }
}
