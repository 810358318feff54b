package app.player

import com.bilibili.lib.blconfig.BLConfig

/**
 * A missing key acts as an empty list. Spaces around entries are ignored, so "a, b" matches "b".
 */
fun isFallbackMethod(method: String): Boolean {
    val fallbackList = BLConfig.getValueConfig().get("grpc.fallback_list") ?: ""
    // An entry matches when it equals the method name.
    return fallbackList.split(",").any { it.trim() == method }
}

/**
 * Gives null when the key is absent or its value is not an integer.
 */
fun getMetricsReportRate(): Int? {
    return BLConfig.getValueConfig().get("grpc.metrics_report_rate")?.toIntOrNull()
}

fun getApiBizSampleRules(): String? {
    return BLConfig.getValueConfig().get("grpc.api_biz_sample_rules")
}
