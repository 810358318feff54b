/*
 * Immutable record of a lifecycle event's app ids, page paths, query and referrer details.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.support.annotation.Keep

@Keep
data class LifecycleEventOptions(
    val envVersion: String,
    val appId: String,
    val virtualId: String,
    val path: String,
    val topPath: String,
    val query: String,
    val referrerInfo: ReferrerInfo
)
