/*
 * Two BiliWebView hooks: one may answer a resource request with an InterceptedResponse, the other
 * decides whether a navigation is overridden.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse

interface BiliWebViewInterceptor  {
    fun shouldInterceptRequest(view: BiliWebView, url: Uri, headers: Map<String, String>?): InterceptedResponse?
    fun shouldOverrideUrlLoading(view: BiliWebView, url: String): Boolean
}
