/*
 * Decides once, at creation, whether lock calls take a real lock over the file through
 * FileStore.lock2 or do nothing. Each lock request is then forwarded to the chosen factory.
 */
package app.player

import java.io.IOException

class LockManager(private val lockLike: LockFactory) {

    companion object {
        fun create(useFileLock: Boolean, file: FileStore): LockManager {
            return LockManager(if (useFileLock) FileLockFactory(file) else LockFactory.getNoOp())
        }

        private class FileLockFactory(private val file: FileStore) : LockFactory {

            @Throws(IOException::class)
            override fun lock(shared: Boolean): FileLockHandle {
                // Locks from position 0 for Long.MAX_VALUE bytes, which covers the whole file
                // including any bytes added past its current end.
                return FileLockHandle.wrap(file.lock2(0, Long.MAX_VALUE, shared))
            }
        }
    }

    @Throws(IOException::class)
    fun lock(shared: Boolean): FileLockHandle {
        return lockLike.lock(shared)
    }
}
