/*
 * Supplies the protocol client's settings from app-wide sources. On each lost connection it
 * refreshes the device id, access key and buvid credentials and queues two fixed pending entries.
 * Callbacks run by being posted to a shared handler.
 */
package com.bilibili.comm.bbc.service

import android.content.Context
import app.player.BuvidGenerator
import app.player.DeviceIdentifier
import app.player.HandlerFactory
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.foundation.Foundation
import java.util.concurrent.Executor

internal class ClientConfig(private val appContext: Context) : com.bilibili.comm.bbc.protocol.ClientConfig() {

    private val executor: Executor = DirectExecutor

    override fun onConnectionLost() {
        val dev = DeviceIdentifier.getDeviceId(appContext)
        authToken = dev
        // pass accessKey to Protocol
        accessKey = BiliAccount.get(BiliContext.application()).getAccessKey() ?: ""
        // pass buvid to Protocol
        ticket = BuvidGenerator.getInstance().buvid
        pendingMessages.put(1)
        pendingMessages.put(2)
    }

    override val maxRetries: Int
        get() = BiliConfig.getBuildNumber()

    override val heartbeatInterval: Int
        get() = Foundation.getInstance().appInfo.internalVersionCode

    override val osName: String
        get() = BiliConfig.getMobiApp()

    override val callbackExecutor: Executor
        get() = executor

    /**
     * Commands are not run inline: each one is posted to a handler and runs later on that
     * handler's thread.
     */
    private object DirectExecutor : Executor {
        override fun execute(command: Runnable) {
            HandlerFactory.post(3, command)
        }
    }
}
