/*
 * Opens a File as a RandomAccessFileStore by absolute path; writable by default.
 */
package app.player

import java.io.File
import java.io.IOException

@Throws(IOException::class)
fun File.open(readOnly: Boolean = false): FileStore {
    return RandomAccessFileStore(absolutePath, readOnly)
}
