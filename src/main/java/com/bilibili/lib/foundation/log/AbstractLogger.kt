package com.bilibili.lib.foundation.log

import android.util.Log

/**
 * Every method returns this, so calls chain, e.g. debug("a").warn { "b" }.
 */
abstract class AbstractLogger(private val tag: String) : TaggedLogger {

    override fun debug(message: String) = debugLazy { message }

    /**
     * The lambda is passed unevaluated, and the sink decides whether to build the message. This is
     * not declared on TaggedLogger.
     */
    fun debugLazy(lazyMessage: () -> Any): TaggedLogger {
        log(Log.DEBUG, null, tag, lazyMessage)
        return this
    }

    override fun warn(lazyMessage: () -> Any) = warn(null, lazyMessage)

    override fun warn(throwable: Throwable?, message: String) = warn(throwable) { message }

    override fun warn(throwable: Throwable?, lazyMessage: () -> Any): TaggedLogger {
        log(Log.WARN, throwable, tag, lazyMessage)
        return this
    }

    override fun error(throwable: Throwable?, message: String) = error(throwable) { message }

    /**
     * This overload is absent from TaggedLogger and is reachable only through the AbstractLogger
     * type.
     */
    fun error(throwable: Throwable?, lazyMessage: () -> Any): TaggedLogger {
        log(Log.ERROR, throwable, tag, lazyMessage)
        return this
    }

    /**
     * @param priority log priority such as [Log.DEBUG]
     * @param throwable exception wrapped in the log
     * @param tag log tag
     * @param lazyMessage msg lazy when send to sink
     */
    abstract fun log(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any)
}
