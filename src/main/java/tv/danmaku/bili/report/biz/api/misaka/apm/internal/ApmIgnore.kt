package tv.danmaku.bili.report.biz.api.misaka.apm.internal

import com.alibaba.fastjson.JSON
import com.bilibili.lib.blconfig.BLConfig

/**
 * The APIs whose calls are left out of APM, from config as SampleRule's are; read once.
 */
private val filterRules: List<FilterRule> = BLConfig.getValueConfig()["misaka.api_filter_rules"]
        ?.takeUnless { it.isBlank() }
        ?.let {
            try {
                JSON.parseArray(it, FilterRule::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: emptyList()

fun isIgnored(host: String, path: String): Boolean = filterRules.any { it.host == host && it.path == path }
