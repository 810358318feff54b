/*
 * Holds sampling rules loaded from configuration once, at first use, and makes percent-based
 * sampling rolls.
 */
package com.bilibili.lib.brpc.internal.tracker.sample

import android.support.annotation.WorkerThread
import app.player.DebugConfig
import app.player.getApiBizSampleRules
import java.util.Random

private val random: Random = Random()
private val rules: List<SampleRule> = loadRules()

@WorkerThread
fun findRule(host: String, path: String): SampleRule? {
    return rules
        .filter { host == it.host && path == it.path }
        .firstOrNull()
}

fun isSampled(rule: SampleRule): Boolean {
    return rollSample(rule.sample)
}

/**
 * nextInt(100) yields 0..99, so 0 never samples, 100 always does, and 5 passes five values in a
 * hundred.
 */
fun rollSample(percent: Int): Boolean {
    return random.nextInt(100) < percent
}

private fun loadRules(): List<SampleRule> {
    val str = getApiBizSampleRules()
    return if (!str.isNullOrBlank()) {
        parseRules(str)
    } else {
        emptyList()
    }
}

/**
 * Rules with a blank host or path, or a percent outside 0..100, are dropped; a parse exception
 * yields no rules.
 */
private fun parseRules(str: String): List<SampleRule> {
    return try {
        DebugConfig.parseList(str, SampleRule::class.java)
                ?.filter {
                    it.host.isNotBlank() && it.path.isNotBlank() && (it.sample in 0..100)
                }
                ?: emptyList()
    } catch (ignore: Exception) {
        emptyList()
    }
}
