/*
 * Contract for a component that binds a WebView widget action to a hybrid context and app package,
 * sends page messages through pageHandler, can report and drop its binding, and exposes a nullable
 * src.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.webview

import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.uimodule.bean.WebViewOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction

interface WebViewController {
    fun attach(
        action: WidgetAction<WebViewOption>,
        hybridContext: HybridContext,
        packageInfo: AppPackageInfo,
        pageHandler: (message: Any) -> Unit
    )

    fun isAttached(): Boolean

    fun detach()

    var src: String?
}
