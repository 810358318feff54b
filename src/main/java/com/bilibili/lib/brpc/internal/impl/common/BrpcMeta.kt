package com.bilibili.lib.brpc.internal.impl.common

import app.player.DebugConfig
import app.player.MetaMessage
import io.grpc.y

/**
 * Built once on first access, so later changes to these values are not reflected. A null channel
 * or session becomes an empty string.
 */
private val metaLazy = lazy {
    MetaMessage.newBuilder()
            .setChannel(DebugConfig.getChannel() ?: "")
            .setDeviceId(DebugConfig.getDeviceId())
            .setAppVersion(DebugConfig.getAppVersion())
            .setLaunchCount(DebugConfig.getLaunchCount().toLong())
            .setUserId(DebugConfig.getUserId())
            .setSessionId(DebugConfig.getSessionId() ?: "")
            .setPlatform("android")
            .build()
            .toByteArray()
}

/**
 * Encoded once from the same cached bytes.
 */
private val encodedMetaLazy = lazy { y.b.a(meta) }

val meta: ByteArray
    get() = metaLazy.value

val encodedMeta: String
    get() = encodedMetaLazy.value
