/*
 * Uses the percent from a matching host and path rule, otherwise the configured rate, falling back
 * to 5.
 */
package com.bilibili.lib.brpc.internal.tracker.sample

import app.player.getMetricsReportRate

// 5%
private val defaultSample = getMetricsReportRate() ?: 5

fun shouldSample(host: String, path: String): Boolean {
    return findRule(host, path)?.let {
        isSampled(it)
    } ?: rollSample(defaultSample)
}
