/*
 * Hooks that a BiliWebView owner can supply to take over URL navigation and to answer resource
 * requests with its own response.
 */
package com.bilibili.app.comm.hybrid

import android.net.Uri
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse

interface WebViewInterceptor2 {

    public fun shouldOverrideUrl(view: BiliWebView, url: String): Boolean

    fun interceptRequest(view: BiliWebView, uri: Uri, headers: Map<String, String>?): InterceptedResponse?

} //end interface WebViewInterceptor2
