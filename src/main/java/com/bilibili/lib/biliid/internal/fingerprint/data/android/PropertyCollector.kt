package com.bilibili.lib.biliid.internal.fingerprint.data.android

import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge

/**
 * Fills a map through the native Bridge and returns it on success, otherwise an empty map.
 */
object PropertyCollector {

    fun collectProperties(): Map<String, String> {
        val data = HashMap<String, String>()
        return if (Bridge.property(data)) data else emptyMap()
    }

}
