/*
 * Mutable holder for sampling rates and error backtrace limits, with defaults; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.bilibili.lib.fasthybrid.report

import android.support.annotation.Keep

@Keep
data class ConfigBean(
    var enableSentinel: Int = 0,
    var durationSample: Int = 0,
    var monitorCountSample: Int = 0,
    var monitorRateSample: Int = 0,
    var debugSample: Int = 0,
    var errorBacktraceCount: Int = 20,
    var errorSample: Int = 100
)
