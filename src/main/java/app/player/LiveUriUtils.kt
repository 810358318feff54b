/*
 * Static checks on a Uri's scheme, host and live web view query flags, plus a query merge that
 * never overrides existing keys; the dispatcher combines them to classify URLs.
 */
package app.player

import android.net.Uri
import android.text.TextUtils

object LiveUriUtils {
    @JvmStatic
    fun isHttpScheme(uri: Uri): Boolean = uri.scheme == "https" || uri.scheme == "http"

    @JvmStatic
    fun isLiveHost(uri: Uri): Boolean =
        uri.host == "video.example" || uri.host == "test.video.example"

    @JvmStatic
    fun isLiveWebView(uri: Uri): Boolean =
        "1" == uri.getQueryParameter("is_live_webview") || "1" == uri.getQueryParameter(
            "is_live_full_webview"
        )

    @JvmStatic
    fun isLiveHalfWebView(uri: Uri): Boolean =
        "1" == uri.getQueryParameter("is_live_half_webview")

    /**
     * Existing names win: with source ?a=1 and params {a=2, b=3}, the result is ?a=1&b=3.
     */
    @JvmStatic
    fun appendParams(source: Uri, params: Map<String, String>): Uri {
        val existingNames = source.queryParameterNames
        val builder = source.buildUpon()
        for ((key, value) in params) {
            if (!existingNames.contains(key)) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build()
    }

    /**
     * An empty or null host returns false before the pattern runs; find accepts a match anywhere
     * in the host.
     */
    @JvmStatic
    fun matchesHostPattern(uri: Uri): Boolean {
        val host = uri.host
        return if (TextUtils.isEmpty(host)) {
            false
        } else DefaultUserAgent.hostPattern.matcher(host).find()
    }
}
