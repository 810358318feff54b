package com.bilibili.norraria.common.apm.util

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * [ApmLogManager] is responsible for construct log files in the cache dir of app.
 * The log directory is structured by startup time; each log file is named by its creation time
 * and a given suffix.
 * <pre>
 * xxx/external/cache/ApmLog/startupTime
 *                                      /creationTime.suffix
 *                                      /creationTime.suffix
 *          /ApmLog/anotherStartupTime
 *                                      ...
 * </pre>
 */
class ApmLogManager(private val context: Context) {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS", Locale.getDefault())
    private val logRoot = File(context.externalCacheDir, "ApmLog")
    /**
     * The folder name uses the same pattern that isExpired parses. STARTUP_TIME is shared in the
     * companion, so every instance in one process writes to the same session folder.
     */
    private val sessionDir = File(logRoot, dateFormat.format(Date(STARTUP_TIME)))

    init {
        sessionDir.mkdirs()
    }

    /**
     * This method returns an [File] instance with a given [suffix]. It won't try to create the
     * real file before any data is written.
     */
    fun createLogFile(suffix: String): File {
        // Recreated on each call because the folder may have been removed since init, for example
        // by deleteExpiredLogs or a cache clear.
        sessionDir.mkdirs()

        return File(sessionDir, dateFormat.format(Date(System.currentTimeMillis())) + "." + suffix)
    }

    /**
     * Delete the the expired(older than 1 day) log directories.
     */
    fun deleteExpiredLogs() {
        // listFiles returns null when logRoot does not exist, and then nothing is deleted.
        logRoot.listFiles()
                ?.filter { it.isDirectory }
                ?.filter { isExpired(it.name) }
                ?.forEach { ApmUtils.deleteRecursively(it) }
    }

    private fun isExpired(name: String): Boolean {
        try {
            val dir = dateFormat.parse(name)
            val now = System.currentTimeMillis()

            // A folder named one day and one minute before now is deleted. A folder exactly one
            // day old is kept.
            return now - dir.time > EXPIRY_MILLIS
        } catch (e: Exception) {
            // Names that do not match dateFormat are never treated as expired, so they are kept.
            return false
        }
    }

    companion object {
        private val EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(1)

        /**
         * 启动时间指的是app进程的启动时间，这里仅仅是一个近似值。
         */
        private val STARTUP_TIME by lazy { ApmUtils.getStartupTimeMillis() }
    }
}
