/*
 * Serves web requests from local files found by a ResourceResolver, and rewrites navigations that
 * match a rule. shouldOverrideUrl records each URL it sees. Later interceptRequest calls hand that
 * URL to resolveFile, so which file a request maps to can depend on the latest navigation. A hit
 * becomes an InterceptedResponse with a MIME type taken from the file extension. On Lollipop and
 * later it also gets a 200 status and, when the request sent an Origin, CORS headers.
 */
package com.bilibili.app.comm.hybrid

import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse
import java.io.File
import java.util.HashMap

class ModResourceInterceptor @JvmOverloads constructor(
    private val config: ResourceResolver = DefaultModResourceConfig.configs
) : WebViewInterceptor2 {

    /**
     * Overwritten on every shouldOverrideUrl call, before any rule check, so it holds the most
     * recent URL even when no rewrite happens.
     */
    private var lastUrl: String? = null

    override fun shouldOverrideUrl(view: BiliWebView, url: String): Boolean {
        this.lastUrl = url
        // Rules whose isSchemeless is true are skipped. A rule applies only if its rewrite
        // actually changes the URL; an unchanged result falls through to false.
        config.findRule(url)?.takeUnless { it.isSchemeless() }?.let { rule ->
            val newUrl = rule.rewriteUrl(url)
            if (newUrl != url) {
                view.evaluateJavascript(newUrl)
                WebDebugLog.info("[interceptor] redirect $url\n => $newUrl")
                return true
            }
        }
        return false
    }

    override fun interceptRequest(view: BiliWebView, url: Uri, headers: Map<String, String>?): InterceptedResponse? {
        val begin = SystemClock.elapsedRealtime()
        val file: File? = try {
            // A null context throws here, but the catch turns that, like any resolver failure,
            // into null, so the request falls back to the original URL.
            config.resolveFile(view.context!!.applicationContext, url, lastUrl)
        } catch (e: Exception) {
            Log.w("ModResourceInterceptor", "error getting local file of \"$url\"", e)
            null
        }
        // A missing or unresolved file returns null, and the caller then loads the original
        // resource.
        if (file?.exists() == true) {
            val mt = MimeTypes.getTypeAndEncoding(file.extension)
            val mimeType = mt[0]
            val encoding = mt[1]
            val inputStream = ModFileInputStream(file)
            val mr = InterceptedResponse(mimeType, encoding, inputStream)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mr.setStatusCodeAndReasonPhrase(200, "OK")
                // The Origin is echoed back rather than "*" because Allow-Credentials is true, and
                // browsers reject a wildcard origin together with credentials.
                val origin = headers?.get("Origin")
                if (origin != null) {
                    Log.d("ModResourceInterceptor", "Add Origin headers for $origin")
                    mr.responseHeaders = HashMap<String, String>().apply {
                        put("Access-Control-Allow-Origin", origin)
                        putAll(corsHeaders)
                    }
                }
            }
            if (WebDebugLog.isDebugEnabled()) {
                val time = SystemClock.elapsedRealtime() - begin
                val msg = "[interceptor] hit \"$url\"\n" +
                        " => $file\n" +
                        " mime = $mimeType\n" +
                        " size = ${file.length()}\n" +
                        " time = $time ms"
                WebDebugLog.info(msg)
            }
            return mr
        } else {
            WebDebugLog.debug("request original \"$url\" ...")
            return null
        }
    }

    companion object {


        /**
         * Shared by all responses and added after Access-Control-Allow-Origin, so these three
         * headers go with every echoed origin.
         */
        private val corsHeaders = mapOf(
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "Origin,No-Cache,X-Requested-With,If-Modified-Since,Pragma,Last-Modified,Cache-Control,Expires,Content-Type,Access-Control-Allow-Credentials",
            "Timing-Allow-Origin" to "*"
        )

    }
}
