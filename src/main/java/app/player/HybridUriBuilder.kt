/*
 * Parses a URL once at construction, records a header mode from its hybrid_set_header query, and
 * builds copies of the URI with extra queries plus theme info. appendThemeInfo adds foreground and
 * background parameters only when the original URL lacks them, so values already in the URL win
 * over the theme preference. Both buildUri and appendThemeInfo are open, so subclasses can replace
 * either step.
 */
package app.player

import android.content.Context
import android.net.Uri

open class HybridUriBuilder(originUrl: String) {
    var headerMode = 0
        private set
    val originUri: Uri

    /**
     * Only "1" and "2" are kept; any other value sets 0, and a missing parameter leaves headerMode
     * at its initial 0.
     */
    private fun parseHeaderMode(uri: Uri) {
        val queryParameter = uri.getQueryParameter("hybrid_set_header")
        if (queryParameter != null) {
            headerMode = when (queryParameter) {
                "1" -> 1
                "2" -> 2
                else -> 0
            }
        }
    }

    open fun buildUri(context: Context): Uri {
        var builder = originUri.buildUpon()
        builder = appendThemeInfo(builder, context)
        return builder.build()
    }

    fun buildUri(context: Context, queries: Map<String, String>): Uri {
        var builder = originUri.buildUpon()
        if (queries.isNotEmpty()) {
            for (entry in queries.entries) {
                builder = builder.appendQueryParameter(entry.key, entry.value)
            }
        }
        builder = appendThemeInfo(builder, context)
        return builder.build()
    }

    open fun appendThemeInfo(builder: Uri.Builder, context: Context): Uri.Builder {
        // Only the original URL's names are checked here; keys appended from the queries map in
        // buildUri are not seen.
        val queryParameterNames = originUri.queryParameterNames
        if (!queryParameterNames.contains("foreground")) {
            builder.appendQueryParameter("foreground", HybridThemeHelper.getThemeColorName(context))
        }
        if (!queryParameterNames.contains("background")) {
            builder.appendQueryParameter(
                "background",
                if (HybridThemeHelper.isNightTheme(context)) "night" else "white"
            )
        }
        return builder
    }

    init {
        originUri = Uri.parse(originUrl)
        parseHeaderMode(originUri)
    }

    companion object
}
