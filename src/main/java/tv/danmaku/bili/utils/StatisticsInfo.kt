/*
 * Holds the four common fields sent with each statistics report, serialises them as a JSON object
 * string, and compares instances by value.
 */
package tv.danmaku.bili.utils

import org.json.JSONObject

/**
 * 每次统计上报时的公共字段
 */
class StatisticsInfo(private val appId: Int, private val platform: Int,
                     private val version: String, private val abtest: String) {

    fun toJsonString(): String {
        val json = JSONObject()
        // Chaining works because JSONObject.put returns the same object; the JSON keys match the
        // constructor parameter names.
        json.put("appId", appId).put("platform", platform)
                .put("version", version).put("abtest", abtest)
        return json.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StatisticsInfo) {
            return false
        }
        return appId == other.appId
                && platform == other.platform
                && version == other.version
                && abtest == other.abtest
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, each step multiplied by 31, so equal
        // instances always produce equal hash codes.
        return (((31 * appId + platform) * 31 + version.hashCode()) * 31 + abtest.hashCode())
    }

    override fun toString(): String {
        return "Statistics(appId=$appId, platform=$platform, version=$version, abtest=$abtest)"
    }
}
