/*
 * Wraps a java.nio FileLock in a Closeable whose close releases the lock, and offers one shared
 * no-op handle whose close does nothing. Callers can then close a handle the same way whether or
 * not a real lock was taken.
 */
package app.player

import java.io.Closeable
import java.io.IOException
import java.nio.channels.FileLock

interface FileLockHandle : Closeable {

    companion object {
        private val NO_OP = object : FileLockHandle {
            override fun close() {}
        }

        /**
         * Each call builds a new handle around the given lock; closing it calls FileLock.release,
         * which can throw IOException.
         */
        fun wrap(fileLock: FileLock): FileLockHandle {
            class ReleasingLockHandle(private val fileLock: FileLock) : FileLockHandle {
                @Throws(IOException::class)
                override fun close() {
                    fileLock.release()
                }
            }
            return ReleasingLockHandle(fileLock)
        }

        fun getNoOp(): FileLockHandle {
            return NO_OP
        }
    }

    @Throws(IOException::class)
    override fun close()
}
