/*
 * Sample percentage for one exact host and path, parsed from config.
 */
package tv.danmaku.bili.report.biz.api.misaka.apm.internal

import android.support.annotation.Keep

@Keep
data class SampleRule(
    var host: String = "",
    var path: String = "",
    var sample: Int = 0,
)
