/*
 * Declares the hooks an interceptor gives BHWebView2; returning true from shouldOverrideUrlLoading
 * stops BHWebView2 from loading the URL itself.
 */
package com.bilibili.app.comm.hybrid

import android.net.Uri
import android.webkit.WebResourceResponse

interface WebViewInterceptor {
     fun shouldOverrideUrlLoading(view: BHWebView2, url: String): Boolean
     fun shouldInterceptRequest(view: BHWebView2, url: Uri, method: Map<String, String>?): WebResourceResponse?
}
