/*
 * One sampling rule: an exact host and path with a percent.
 */
package com.bilibili.lib.brpc.internal.tracker.sample

import android.support.annotation.Keep

@Keep
data class SampleRule(
        var host: String = "",
        var path: String = "",
        var sample: Int = 0
)
