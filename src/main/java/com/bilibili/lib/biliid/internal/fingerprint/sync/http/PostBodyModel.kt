/*
 * Request body model that pairs a key with ciphered content and is serialized to JSON for the
 * fingerprint POST.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import android.support.annotation.Keep
import org.json.JSONObject

@Keep
data class PostBodyModel(
    val key: String,
    val content: String
) {
    /**
     * Produces {"key":...,"content":...}, with values escaped by org.json.
     */
    fun toJsonString(): String {
        return JSONObject().apply {
            put("key", key)
            put("content", content)
        }.toString()
    }
}
