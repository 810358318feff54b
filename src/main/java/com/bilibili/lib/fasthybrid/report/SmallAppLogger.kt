/*
 * Appends timestamped text lines to a per-process log file in the app's external files directory.
 * Writes are buffered, and the buffer is flushed periodically and whenever an activity pauses.
 */
package com.bilibili.lib.fasthybrid.report

import android.arch.lifecycle.Lifecycle
import app.player.ErrorLogger2
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.facebook.stetho.common.ProcessUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Calendar

/**
 * 用于写入本地文件记录 SmallApp 输出的日志
 */
object SmallAppLogger {

    /**
     * Opened on first use in append mode, so lines from earlier runs are kept; throws if
     * BiliContext.application is null.
     */
    private val writer: BufferedWriter by lazy {
        val logFile = File(BiliContext.application!!.getExternalFilesDir(""), "smallAppLog_${ProcessUtil.getProcessName()}.log")
        if (!logFile.exists()) {
            logFile.createNewFile()
        }
        BufferedWriter(FileWriter(logFile, true))
    }

    fun writeLine(text: String?) {
        try {
            synchronized(this) {
                writeCount++
                val time = Calendar.getInstance().time.toString()
                writer.appendln("$time -> $text")
                // Flushes on every fifth line, so lines one to four may sit in the buffer until
                // the fifth write or the next pause.
                if (writeCount % 5 == 0) {
                    writer.flush()
                }
            }
        } catch (e: Throwable) {
            // Any failure, including the writer failing to open, goes to ErrorLogger2 instead of
            // reaching the caller.
            ErrorLogger2.logError(e)
        }
    }

    private var writeCount = 0

    init {
        // Flushes on each ON_PAUSE event, and any exception from that flush is swallowed.
        ActivityTracker.lifecycleEvents.filter { it.second == Lifecycle.Event.ON_PAUSE }
                                       .subscribeLogged {
                                           try {
                                               synchronized(this) {
                                                   writer.flush()
                                               }
                                           } catch (ignore: Exception) {
                                           }
                                       }
    }
}
