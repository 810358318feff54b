package com.bilibili.lib.fasthybrid.packages

import android.support.annotation.Keep

/**
 * The small apps' global configuration (the configs API's global answer): how many finished
 * runtimes are kept for reuse, and how many apps of each kind may run at once (mini games, apps
 * with a tab bar).
 */
@Keep
data class RuntimeLimitation(
    var scrappedRuntimeCount: Int = 1,
    var miniGameCount: Int = 2,
    var tabCount: Int = 3
) {
    companion object {
        @JvmStatic
        fun createDefault() = RuntimeLimitation()
    }
}
