/*
 * Response data whose bili_deviceId JSON field fastjson reads into buvidServer.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class FingerprintResponse(
    @field:JSONField(name = "bili_deviceId") var buvidServer: String? = null
)
