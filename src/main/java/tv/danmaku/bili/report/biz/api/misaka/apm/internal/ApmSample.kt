/*
 * Decides whether a request is sampled, using config-loaded per-host/path rules first and a global
 * rate otherwise; only an exact host and path match selects a rule.
 */
package tv.danmaku.bili.report.biz.api.misaka.apm.internal

import android.support.annotation.WorkerThread

import app.player.NumberUtils

import com.alibaba.fastjson.JSON
import com.bilibili.lib.blconfig.BLConfig

/**
 * Both values are read from config once, when this file's class initializes, and never refreshed.
 */
private val sampleRules: List<SampleRule> = loadSampleRules()
private val viewReportRate: Int = loadViewReportRate()

// Uses the matching host/path rule if there is one, otherwise the global report rate.
@WorkerThread
fun shouldSample(host: String, path: String): Boolean {
    val rule = findRule(host, path)
    return if (rule != null) isRuleSampled(rule) else NumberUtils.sampleOneIn(viewReportRate)
}

private fun findRule(host: String, path: String): SampleRule? {
    return sampleRules.filter { it.host == host && it.path == path }.firstOrNull()
}

private fun loadSampleRules(): List<SampleRule> {
    return BLConfig.getValueConfig()["misaka.api_sample_rules"]?.takeUnless { it.isBlank() }
        ?.let(::parseSampleRules) ?: emptyList()
}

private fun parseSampleRules(json: String): List<SampleRule> {
    return try {
        JSON.parseArray(json, SampleRule::class.java).filter {
            // Rules with a blank host or path, or a sample outside 0..100 (for example 150), are
            // dropped.
            !it.host.isNullOrBlank() && !it.path.isNullOrBlank() && it.sample in 0..100
        }
    } catch (e: Exception) {
        // Malformed JSON disables every rule rather than failing.
        emptyList()
    }
}

fun isRuleSampled(rule: SampleRule): Boolean {
    return NumberUtils.isWithinPercent(rule.sample)
}

private fun loadViewReportRate(): Int {
    // A missing or non-numeric value falls back to 100.
    return BLConfig.getValueConfig()["misaka.apm_view_report_rate2"]?.toIntOrNull() ?: 100
}
