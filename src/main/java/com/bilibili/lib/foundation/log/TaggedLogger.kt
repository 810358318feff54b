/*
 * Logging calls bound to one tag. Each call returns the logger, so calls can be chained.
 */
package com.bilibili.lib.foundation.log

interface TaggedLogger {
    fun debug(message: String): TaggedLogger

    fun warn(lazyMessage: () -> Any): TaggedLogger

    fun warn(throwable: Throwable?, message: String): TaggedLogger

    fun warn(throwable: Throwable?, lazyMessage: () -> Any): TaggedLogger

    fun error(throwable: Throwable?, message: String): TaggedLogger
}
