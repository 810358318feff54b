/*
 * Builds the per-session cache and log file names for a directory, recognises `.blog` log files,
 * and deletes a directory tree while sparing chosen entries.
 */
package tv.danmaku.android.log.cache

import java.io.File
import tv.danmaku.android.log.internal.sessionId

internal object CacheFiles {
    fun deleteExcept(file: File, except: Collection<File>) {
        deleteRecursively(file, except)
    }

    fun isLogFile(file: File): Boolean {
        return isBlogFile(file)
    }

    fun getCacheFile(dir: File): File {
        return File(dir, sessionId() + ".cache")
    }

    fun getLogFile(dir: File, date: String): File {
        // format: date-sessionId.blog
        return File(dir, "$date-${sessionId()}.blog")
    }

    fun getPreLogFile(dir: File, date: String): File {
        // format: date-sessionId-pre.blog
        return File(dir, "$date-${sessionId()}-pre.blog")
    }

    /**
     * Any entry found in except is left alone, along with everything beneath it. Otherwise
     * directories are walked, but only their plain files are deleted and the directories
     * themselves remain. A null listing is skipped.
     */
    private fun deleteRecursively(file: File, except: Collection<File>) {
        if (file !in except) {
            if (file.isDirectory) {
                file.listFiles()?.forEach {
                    deleteRecursively(it, except)
                }
            } else {
                file.delete()
            }
        }
    }

    private fun isBlogFile(file: File) = file.isFile && file.name.endsWith(".blog")
}
