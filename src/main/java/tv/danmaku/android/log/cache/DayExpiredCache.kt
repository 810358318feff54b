/*
 * Implements LogFileManager over one log directory, giving each date string its own
 * CompressedLogWriter. An LRU cache of size two creates these writers on demand, and all of them
 * share a one-thread scheduled executor for compression and timed flushes. Listing selects `.blog`
 * files by day prefix or by recency. Deletion clears logDir but always spares cacheDir.
 */
package tv.danmaku.android.log.cache

import android.util.LruCache
import java.io.File
import java.io.FileFilter
import java.io.OutputStream
import java.util.concurrent.Executors
import tv.danmaku.android.log.LogFileManager
import tv.danmaku.android.log.adapters.createRecentFilesFilter
import tv.danmaku.android.log.adapters.formattedDate
import tv.danmaku.android.log.adapters.leadingToken

/**
 * Manages the `.blog` files in [logDir], keeping a writer per date in a small in-memory LRU cache.
 */
internal class DayExpiredCache(
    private val logDir: File,
    private val cacheDir: File,
    private val expiredDays: Int = 2,
    private val flushMillis: Int = 5000
) : LogFileManager {
    private val executor = Executors.newScheduledThreadPool(1)
    /**
     * A miss runs create, so a third date evicts the least recently used writer.
     */
    private val cache = object : LruCache<String, CompressedLogWriter>(2) {
        override fun create(key: String): CompressedLogWriter =
                CompressedLogWriter(
                        CacheFiles.getCacheFile(cacheDir),
                        CacheFiles.getLogFile(logDir, key),
                        CacheFiles.getPreLogFile(logDir, key),
                        executor,
                        flushMillis.toLong())
    }

    override fun listLogFiles(date: Long?): Array<File> {
        val filterCond = if (date != null) {
            // With a date, a file matches when its name starts with the date's leading token.
            // Without one, the recent-files filter for expiredDays applies.
            val day = date.formattedDate().leadingToken()
            val startsWithDay = { f: File -> f.name.startsWith(day) }
            startsWithDay
        } else {
            createRecentFilesFilter(expiredDays)
        }
        return logDir.listFiles(FileFilter { CacheFiles.isLogFile(it) && filterCond(it) }) ?: emptyArray()
    }

    /**
     * Locking the cache keeps two threads that ask for a new date from each creating a writer.
     */
    override fun openStream(date: String): OutputStream = synchronized(cache) {
        cache[date]
    }.output

    override fun clearAll() {
        CacheFiles.deleteExcept(logDir, setOf(cacheDir))
    }

    /**
     * The recent log files, cacheDir and the caller's keep list are spared. Everything else under
     * logDir is deleted.
     */
    override fun deleteFiles(keep: List<File>) {
        CacheFiles.deleteExcept(logDir,
                listLogFiles(null)
                        .plus(cacheDir)
                        .asList()
                        .plus(keep))
    }

    companion object
}
