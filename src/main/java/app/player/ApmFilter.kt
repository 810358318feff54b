/*
 * Returns null for ignored or unsampled host-path pairs, otherwise a fixed report id for them.
 */
package app.player

import tv.danmaku.bili.report.biz.api.misaka.apm.internal.isIgnored
import tv.danmaku.bili.report.biz.api.misaka.apm.internal.shouldSample

object ApmFilter {
  @JvmStatic
  fun resolveFilterId(host: String, path: String): Long? {
    if (isIgnored(host, path)) return null
    return if (shouldSample(host, path)) 100001 else null
  }
}
