/*
 * Serves requests from local mod files when the resolver maps a URI to an existing file, and
 * redirects navigations whose URL matches a rewrite rule. shouldOverrideUrlLoading records each
 * URL in lastUrl, and shouldInterceptRequest passes it to the resolver, so the two calls share
 * that state. A null return leaves the request unhandled here.
 */
package com.bilibili.app.comm.hybrid

import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.webkit.WebResourceResponse

class ModResourceInterceptor2 @JvmOverloads constructor(private val config: ResourceResolver = DefaultModResourceConfig.configs) : WebViewInterceptor {

    /**
     * Null until the first shouldOverrideUrlLoading call.
     */
    private var lastUrl: String? = null

    override fun shouldInterceptRequest(view: BHWebView2, uri: Uri, requestHeaders: Map<String, String>?): WebResourceResponse? {
        val start = SystemClock.elapsedRealtime()
        // Any resolver exception is logged and treated as no match, so the request falls back
        // instead of failing.
        val file = try {
            config.resolveFile(view.context.applicationContext, uri, lastUrl)
        } catch (e: Exception) {
            Log.w(TAG, "error getting local file of \"$uri\"", e)
            null
        }
        // A resolved file that does not exist on disk also falls back.
        if (file != null && file.exists()) {
            val (mimeTypes, encoding) = MimeTypes.getTypeAndEncoding(file.extension)
            val inputStream = ModFileInputStream(file)
            val response = WebResourceResponse(mimeTypes, encoding, inputStream)
            // Status and headers can only be set on API 21 and later, so older devices get the
            // body without explicit status or headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setStatusCodeAndReasonPhrase(200, "OK")
                // A cross-origin request gets CORS headers echoing its Origin
                val origin = requestHeaders?.get("Origin")
                if (origin != null) {
                    Log.d(TAG, "Add Origin headers for $origin")
                    // The echoed origin is put in first; the fixed headers use other keys, so
                    // copying them overwrites nothing.
                    val headers = HashMap<String, String>()
                    headers["Access-Control-Allow-Origin"] = origin
                    headers.putAll(corsHeaders)
                    response.setResponseHeaders(headers)
                }
            }
            if (WebDebugLog.isDebugEnabled()) {
                val time = SystemClock.elapsedRealtime() - start
                WebDebugLog.info("[interceptor] hit \"$uri\"\n => $file\n mime = $mimeTypes\n size = ${file.length()}\n time = $time ms")
            }
            return response
        }
        WebDebugLog.debug("request original \"$uri\" ...")
        return null
    }

    /**
     * The URL is recorded before any matching, so lastUrl updates even when no redirect happens. A
     * rewrite that leaves the URL unchanged is not reloaded and returns false.
     */
    override fun shouldOverrideUrlLoading(view: BHWebView2, url: String): Boolean {
        lastUrl = url
        val rule = config.findRule(url)
        if (rule != null && !rule.isSchemeless()) {
            val newUrl = rule.rewriteUrl(url)
            if (newUrl != url) {
                view.loadUrlInternal(newUrl)
                WebDebugLog.info("[interceptor] redirect $url\n => $newUrl")
                return true
            }
        }
        return false
    }

    companion object {

        private const val TAG = "ModResourceInterceptor"

        /**
         * Fixed headers added to each local hit whose request carries an Origin.
         */
        private val corsHeaders: Map<String, String> = mapOf(
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "Origin,No-Cache,X-Requested-With," +
                    "If-Modified-Since,Pragma,Last-Modified,Cache-Control,Expires,Content-Type,Access-Control-Allow-Credentials",
            "Timing-Allow-Origin" to "*"
        )
    }
}
