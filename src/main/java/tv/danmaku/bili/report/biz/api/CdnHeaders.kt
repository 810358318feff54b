package tv.danmaku.bili.report.biz.api

import common.TagValue
import app.player.Tags
import okhttp3.Response

/**
 * Reads CDN-related values from responses and request tags.
 */
object CdnHeaders {

    /**
     * Returns a map of CDN headers found in the response.
     */
    fun extractHeaders(response: Response): Map<String, String?> {
        // Keys use the exact header spellings, because ReportEvent.getCacheHeader looks up
        // "X-Cache" by this name.
        return mapOf(
            "X-Cache" to response.header("X-Cache"),
            "BILI-TRACE-ID" to response.header("BILI-TRACE-ID"),
            "IDC" to response.header("IDC")
        )
    }

    /**
     * Resolves the CDN address stored under the "cdn" key of the request tag.
     */
    fun extractCdnName(extras: Any?): String? {
        // Any step of the wrong type gives null instead of throwing, so a request without tags
        // yields null.
        return ((extras as? Tags)?.get("cdn") as? TagValue)?.get()
    }
}
