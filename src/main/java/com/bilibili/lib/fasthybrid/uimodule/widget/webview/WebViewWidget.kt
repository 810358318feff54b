package com.bilibili.lib.fasthybrid.uimodule.widget.webview

/** A page's web-view widget (a web page inside the small app's page): its controller. */
typealias WebViewWidget = WebViewController
