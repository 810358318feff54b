/*
 * Abstracts taking a shared or exclusive lock that is released by closing the returned handle. The
 * no-op factory never locks and always returns FileLockHandle's shared no-op handle.
 */
package app.player

import java.io.IOException

interface LockFactory {

    @Throws(IOException::class)
    fun lock(shared: Boolean): FileLockHandle

    companion object {
        private val NO_OP = object : LockFactory {

            override fun lock(shared: Boolean): FileLockHandle {
                return FileLockHandle.getNoOp()
            }
        }

        fun getNoOp(): LockFactory {
            return NO_OP
        }
    }
}
