/*
 * Creates tagged loggers that read the shared sink on every call, so replacing sink also redirects
 * loggers already handed out.
 */
package com.bilibili.lib.foundation.log

object Log2 {

    @JvmStatic
    var sink: LogSink = AndroidLogger()

    @JvmStatic
    fun forTag(tag: String): TaggedLogger {
        return object : AbstractLogger(tag) {
            override fun log(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any) {
                sink.log(priority, throwable, tag, lazyMessage)
            }
        }
    }
}

/**
 * A logger tagged with this string.
 */
fun String.asTag(): TaggedLogger = Log2.forTag(this)
