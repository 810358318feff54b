/*
 * Maps a byte range of an open file descriptor into a NativeByteBuffer, optionally read-only and
 * shared.
 */
package app.player

import java.io.FileDescriptor
import java.io.IOException

@Throws(IOException::class)
internal fun FileDescriptor.map(offset: Int, size: Int, readOnly: Boolean, shared: Boolean): BoundedByteBuffer {
    return NativeByteBuffer(this, offset, size, readOnly, shared)
}
