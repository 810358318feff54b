package com.bilibili.bilifeed.card

import android.support.annotation.Keep
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField

@Keep
abstract class FeedItem {
    /**
     * Stays 0 until a caller assigns it: the parsers set it, never the JSON.
     */
    @JvmField
    @JSONField(serialize = false, deserialize = false)
    var viewType: Int = 0

    /** The card's raw JSON, kept by the parsers for template (dynamic) cards. */
    @JvmField
    @JSONField(serialize = false, deserialize = false)
    var jsonObj: JSONObject? = null

    fun getStringValue(key: String): String? = jsonObj?.getString(key)

    fun getIntValue(key: String): Int = jsonObj?.getIntValue(key) ?: 0

    fun getJsonObj(key: String?): JSONObject? = jsonObj?.getJSONObject(key)
}
