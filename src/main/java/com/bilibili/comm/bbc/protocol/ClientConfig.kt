/*
 * Holds BBC client settings: fixed platform values and timeouts, mutable credentials, a
 * pending-message JSON array with a private setter, and abstract retry, heartbeat, executor and
 * connection-loss hooks for subclasses.
 */
package com.bilibili.comm.bbc.protocol

import org.json.JSONArray
import java.util.concurrent.Executor

/**
 * The BBC client configuration
 */
abstract class ClientConfig {
    var accessKey: String = ""

    open val osName: String = "android"
    var pendingMessages = JSONArray()
        private set

    val platform = "android"
    val retryEnabled = true

    val connectTimeout = 2 * 1000

    val readTimeout = 6 * 1000
    var authToken: String? = ""
    var ticket: String = ""
    abstract val maxRetries: Int

    abstract val callbackExecutor: Executor

    abstract val heartbeatInterval: Int

    abstract fun onConnectionLost()
}
