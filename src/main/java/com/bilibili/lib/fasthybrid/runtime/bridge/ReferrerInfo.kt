/*
 * Holds environment version, two app ids and arbitrary extra data as a fastjson object.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.support.annotation.Keep
import com.alibaba.fastjson.JSONObject

@Keep
data class ReferrerInfo(
    val envVersion: String,
    val appId: String,
    val vAppId: String,
    val extraData: JSONObject
)
