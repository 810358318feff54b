/*
 * The final destination of log calls, which evaluates the lazy message itself.
 */
package com.bilibili.lib.foundation.log

interface LogSink {
    fun log(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any): Int
}
