/*
 * Returns a file's whole text, or null when the file does not exist.
 */
package app.player

import java.io.File

object FileTextReader {

    @JvmStatic
    fun readTextIfExists(file: File): String? {
        if (file.exists()) {
            return file.readText()
        }
        return null
    }
}
