/*
 * Builds the client metadata message from DebugConfig once, on first access, and serializes it.
 * encodedMeta holds those same bytes as unpadded base64 and is also computed once.
 */
package com.bilibili.lib.brpc.internal.impl.common

import app.player.DebugConfig
import app.player.MetaMessage
import com.google.common.io.BaseEncoding

private val metaLazy = lazy {
    // Null channel and session id become empty strings. The values are read only once, so later
    // DebugConfig changes do not reach meta.
    MetaMessage.newBuilder()
            .setChannel(DebugConfig.channel ?: "")
            .setDeviceId(DebugConfig.deviceId)
            .setAppVersion(DebugConfig.appVersion)
            .setLaunchCount(DebugConfig.launchCount.toLong())
            .setUserId(DebugConfig.userId)
            .setSessionId(DebugConfig.sessionId ?: "")
            .setPlatform("android")
            .build()
            .toByteArray()
}

private val encodedMetaLazy = lazy { BaseEncoding.base64().omitPadding().encode(meta) }

val meta: ByteArray
    get() = metaLazy.value

val encodedMeta: String
    get() = encodedMetaLazy.value
