/*
 * Builds spmid values for page types, both as one-entry maps under the key "from_spmid" and as a
 * query parameter appended to a Uri. spmidForType and spmidMapForType are separate when tables
 * that carry the same string for each type, so adding a type means editing both. Every map comes
 * from buildSpmidMap.
 */
package app.player

import android.net.Uri

object SpmidParamsKt {

    @JvmStatic
    fun defaultSpmidMap(): Map<String, String> {
        return buildSpmidMap("default_value")
    }

    @JvmStatic
    fun buildSpmidMap(spmid: String): Map<String, String> {
        return LinkedHashMap<String, String>().apply {
            put("from_spmid", spmid)
        }
    }

    @JvmStatic
    fun channelSquareSpmidMap(): Map<String, String> {
        return buildSpmidMap("traffic.channel-square.0.0")
    }

    @JvmStatic
    fun channelDetailSpmidMap(): Map<String, String> {
        return buildSpmidMap("traffic.channel-detail.0.0")
    }

    @JvmStatic
    fun recommendSpmidMap(): Map<String, String> {
        return buildSpmidMap("tm.recommend.0.0")
    }

    @JvmStatic
    fun operationTabSpmidMap(): Map<String, String> {
        return buildSpmidMap("traffic.operation-tab.0.0")
    }

    @JvmStatic
    fun areaDailyListSpmidMap(): Map<String, String> {
        return buildSpmidMap("traffic.area-daily-list.0.0")
    }

    @JvmStatic
    fun aggrListSpmidMap(): Map<String, String> {
        return buildSpmidMap("tm.aggr-list.0.0")
    }

    /**
     * 根据类型返回对应的spmid
     */
    @JvmStatic
    fun spmidForType(type: Int): String = when (type) {
        // Unknown types return "default_value", the same value defaultSpmidMap() carries.
        // spmidMapForType returns a map carrying the same spmid for each of these types.
        1 -> "tm.recommend.0.0"
        2 -> "traffic.operation-tab.0.0"
        3 -> "traffic.channel-detail.0.0"
        4 -> "creation.hot-tab.0.0"
        32 -> "traffic.channel-detail-operation.0.0"
        42 -> "creation.hot-page.0.0"
        50 -> "traffic.ai-converge-list.0.0"
        else -> "default_value"
    }

    @JvmStatic
    fun spmidMapForType(type: Int): Map<String, String> = when (type) {
        1 -> recommendSpmidMap()
        2 -> operationTabSpmidMap()
        3 -> channelDetailSpmidMap()
        4 -> buildSpmidMap("creation.hot-tab.0.0")
        32 -> buildSpmidMap("traffic.channel-detail-operation.0.0")
        42 -> buildSpmidMap("creation.hot-page.0.0")
        50 -> buildSpmidMap("traffic.ai-converge-list.0.0")
        else -> defaultSpmidMap()
    }

    @JvmStatic
    fun appendQueryParam(uri: Uri, key: String, value: String): Uri {
        return try {
            uri.buildUpon()
                .appendQueryParameter(key, value)
                .build()
        } catch (e: Exception) {
            uri
        }
    }

    @JvmStatic
    fun appendFromSpmid(uri: Uri, fromSpmid: String): Uri {
        return appendQueryParam(uri, "from_spmid", fromSpmid)
    }
}
