/*
 * Config-shaped host and path pair, both defaulting to empty strings.
 */
package tv.danmaku.bili.report.biz.api.misaka.apm.internal

import android.support.annotation.Keep

@Keep
data class FilterRule(
    var host: String = "",
    var path: String = ""
)
