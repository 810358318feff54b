package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.content.Context
import android.net.Uri
import com.bilibili.app.comm.hybrid.DefaultModResourceConfig
import java.io.File

/**
 * The resolver of the hybrid runtime's web pages: the app's offline web packages (the "feOffline"
 * mod pool that the app's web views read), whose rules redirect a page and whose files serve it.
 */
object DefaultResourceResolver : ResourceResolver {

    override fun resolveRule(url: String): UrlRule? {
        val rule = DefaultModResourceConfig.configs.findRule(url) ?: return null
        return UrlRule(url).apply { redirectTarget = rule.rewriteUrl(url) }
    }

    override fun resolveLocalFile(context: Context, uri: Uri, currentUrl: String?): File? {
        return DefaultModResourceConfig.configs.resolveFile(context, uri, currentUrl)
    }

    object Holder {
        /** Loads the offline packages' rules, in the background, once the web process starts. */
        @JvmStatic
        fun init(context: Context) {
            DefaultModResourceConfig.prefetch(context.applicationContext)
        }
    }
}
