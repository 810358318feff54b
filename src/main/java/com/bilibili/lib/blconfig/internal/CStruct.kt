/*
 * Serializable header mapping app version codes to the item for this platform.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.foundation.getAppInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CStruct(
    @SerialName("v") val headerVer: Long,
    @SerialName("p") val platform: String,
    @SerialName("version") val items: Map<String, CItem>
) {
    /**
     * Requires the platform to be android, case-insensitively; picks the item for the running
     * version code, else "default", else throws.
     */
    fun getCurrentItem(): CItem {
        check(platform.toLowerCase() == "android")
        return items[getAppInfo().versionCode.toString()]
                ?: items["default"]
                ?: throw IllegalArgumentException("Required value was null.")
    }
}
