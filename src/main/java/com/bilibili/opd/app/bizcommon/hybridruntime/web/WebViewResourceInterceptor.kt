/*
 * Serves WebView requests from local files found by a ResourceResolver and redirects navigations
 * by UrlRule. shouldOverrideUrlLoading stores each navigated URL in currentUrl before asking for a
 * rule, and shouldInterceptRequest passes that URL to the file lookup, so a navigation should come
 * before the requests of its page. An existing file is streamed back with a MIME type taken from
 * its extension and, on Lollipop and later, a 200 status plus CORS headers that echo the request's
 * Origin. When there is no such file, returning null lets the WebView fetch the original.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.player.HybridRegistry

class WebViewResourceInterceptor @JvmOverloads constructor(private val resolver: ResourceResolver = DefaultResourceResolver) :
    WebViewInterceptor {
    companion object {
        private val corsHeaders = mapOf(
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "Origin,No-Cache,X-Requested-With,If-Modified-Since,Pragma,Last-Modified,Cache-Control,Expires,Content-Type,Access-Control-Allow-Credentials",
            "Timing-Allow-Origin" to "*"
        )
    }

    private val TAG = "ModResourceInterceptor"

    private var currentUrl: String? = null

    /**
     * Lists each page URL that was itself answered from a local file; getRequestedUrls returns
     * this live list, not a copy.
     */
    private val requestedUrls = mutableListOf<String>()
    fun getRequestedUrls(): List<String> {
        return requestedUrls
    }

    override fun shouldInterceptRequest(
        view: WebView,
        url: Uri,
        headers: Map<String, String>?
    ): WebResourceResponse? {
        val start = SystemClock.elapsedRealtime()
        // A resolver exception is treated like a missing file, so the request falls back to the
        // network.
        val file = try {
            resolver.resolveLocalFile(view.context.applicationContext, url, currentUrl)
        } catch (e: Exception) {
            Log.w(TAG, "error getting local file of \"$url\"", e)
            null
        }
        if (file == null || !file.exists()) {
            Log.d(TAG, "request original \"$url\" ...")
            return null
        }
        // Only a request equal to the last navigated URL is recorded, once for each such hit.
        if (url.toString() == currentUrl) {
            currentUrl?.also { requestedUrls.add(it) }
        }

        val (mimeType, encoding) = MimeTypeSplitter.split(file.extension)
        val response = WebResourceResponse(
            mimeType,
            encoding,
            LocalFileInputStream(file)
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setStatusCodeAndReasonPhrase(200, "OK")
            // Credentialed CORS does not accept '*' as the allowed origin, so the request's Origin
            // is echoed; without an Origin no extra headers are set.
            val origin = headers?.get("Origin")
            if (origin != null) {
                Log.d(TAG, "Add Origin headers for $origin")
                response.setResponseHeaders(
                    hashMapOf("Access-Control-Allow-Origin" to origin).apply {
                        putAll(corsHeaders)
                    }
                )
            }
        }

        // The logged time runs from the lookup to the built response; the file stream is read
        // later by the WebView.
        if (HybridRegistry.debugMode) {
            Log.i(
                TAG,
                "[interceptor] hit \"$url\"" +
                        "\n => $file" +
                        "\n mime = $mimeType" +
                        "\n size = ${file.length()}" +
                        "\n time = ${SystemClock.elapsedRealtime() - start} ms"
            )
        }
        return response
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        currentUrl = url
        val rule = resolver.resolveRule(url) ?: return false
        if (!rule.isSchemeless()) {
            // maybe rule been matched current url and has a redirect target
            val newUrl = rule.rewrite(url)
            if (newUrl != url) {
                view.loadUrl(newUrl)
                Log.i(TAG, "[interceptor] redirect $url\n => $newUrl")
                return true
            }
        }
        return false
    }
}
