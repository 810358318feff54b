/*
 * Value holder pairing a list of storage keys with a current size and a size limit.
 */
package com.bilibili.lib.fasthybrid.utils

import android.support.annotation.Keep

@Keep
data class AppStorageInfo(
    val keys: List<String>,
    val currentSize: Float,
    val limitSize: Long
)
