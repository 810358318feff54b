/*
 * Sends each log line to the platform log, adding the throwable's stack trace after a newline, and
 * routes ASSERT priority through Log.wtf.
 */
package com.bilibili.lib.foundation.log

import android.util.Log

class AndroidLogger : LogSink {
    override fun log(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any): Int {
        val message = lazyMessage()
        return if (priority != Log.ASSERT) {
            Log.println(priority, tag, "$message\n${Log.getStackTraceString(throwable)}")
        } else {
            Log.wtf(tag, "$message\n${Log.getStackTraceString(throwable)}")
        }
    }
}
