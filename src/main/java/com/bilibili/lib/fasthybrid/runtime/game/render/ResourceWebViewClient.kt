/*
 * Serves a game WebView's resource requests. Blfile URLs and font-load URLs are answered from the
 * current user's local files, and file URLs that resolve outside the package root get an empty
 * response. Both shouldInterceptRequest overloads funnel into interceptFileUri, which tries the
 * custom schemes first. Page completion moves the view's state to 2, and key events are kept from
 * the WebView.
 */
package com.bilibili.lib.fasthybrid.runtime.game.render

import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.utils.normalizePath
import java.io.File
import java.io.FileInputStream

class ResourceWebViewClient(private val webview: GameWebView) : WebViewClient() {

    /**
     * While this is null, neither custom scheme is served, and those requests fall through to
     * normal loading.
     */
    var fileResolver: PackageFileManager? = null

    override fun onPageFinished(view: WebView?, url: String?) {
        // state 2: page has finished loading
        webview.currentState = 2
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return interceptFileUri(request?.url)
    }


    override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
        // This overload gets a raw string, so it is parsed into a Uri first; a null url yields
        // null.
        return url?.let { interceptFileUri(Uri.parse(it)) }
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        // Returning true keeps the WebView from handling any key event itself.
        return true
    }

    private fun interceptFileUri(uri: Uri?): WebResourceResponse? {
        uri?.run {
            val scheme = this.scheme
            val path = this.host + this.path
            val customResponse = interceptCustomScheme(toString())
            if (customResponse != null) {
                return customResponse
            }

            // file requests resolving outside the package root get an empty response
            val rootPath = webview.packageInfo?.baseScriptInfo?.rootPath
            val filePath = normalizePath(File(rootPath, path).absolutePath)
            // Trimming the root's trailing slash and then adding one makes the prefix check exact:
            // with root /data/pkg/, both /data/pkg and /data/pkg/a.js pass, but /data/pkgX/a.js
            // does not.
            if (scheme == "file" && rootPath != null
                    && (filePath == null || (filePath != rootPath.trimEnd('/')
                            && !filePath.startsWith(rootPath.trimEnd('/') + "/")))) {
                return WebResourceResponse("", "", null)
            }
        }
        // Returning null lets the WebView load the request itself, as happens for non-file schemes
        // or when no package root is known.
        return null
    }

    private fun interceptCustomScheme(uriString: String?): WebResourceResponse? {
        uriString?.run url@{

            // blfile urls are resolved to local files of the current user
            if (this.startsWith("blfile")) {
                fileResolver?.run {
                    val path = resolveProtocolPath(this@url, PassportManager.getUserId())
                    val file = File(path)
                    if (file.exists()) {
                        val inputStream = FileInputStream(file)
                        // The six-argument constructor, needed to set the status and headers,
                        // exists only from API 21 on, so older builds get a response without the
                        // CORS header.
                        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val headers = mutableMapOf<String, String>()
                            headers["Access-Control-Allow-Origin"] = "*"
                            WebResourceResponse("text/html", "utf-8", 200, "OK", headers, inputStream)
                        } else {
                            WebResourceResponse("text/html", "utf-8", inputStream)
                        }
                    }
                }
            }

            else if (this.startsWith("bilibili://smallgame/loadFont")) {
                val uri = Uri.parse(uriString)
                val param = uri.getQueryParameter("path")
                // The property is copied into a local so the null check holds for the calls below.
                val fileManager = fileResolver
                if (fileManager != null && param != null) {
                    val path = fileManager.resolveProtocolPath(param, PassportManager.getUserId())
                    val file = File(path)
                    if (file.exists()) {
                        val inputStream = FileInputStream(file)
                        return WebResourceResponse("text/html", "utf-8", inputStream)
                    }
                }
            }
            Unit
        }
        return null
    }
}
