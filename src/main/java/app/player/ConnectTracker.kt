/*
 * Declares a chainable tracker for one request: setEngine, then beginConnect, endConnect and
 * finish, with build returning the collected request info.
 */
package app.player

import com.bilibili.lib.brpc.model.EngineType

interface ConnectTracker {
    fun setEngine(type: EngineType, uri: String): ConnectTracker

    fun beginConnect(timestamp: Long = currentTimeMillis()): ConnectTracker

    fun endConnect(status: Int, e: Throwable? = null,
                   map: Map<String, String>? = null): ConnectTracker

    fun finish(timestamp: Long = currentTimeMillis()): ConnectTracker

    fun build(): BrpcRequestInfo?
}
