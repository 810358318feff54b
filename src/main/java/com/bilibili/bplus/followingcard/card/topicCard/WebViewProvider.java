/*
 * Single-method interface whose implementers hand their hosted WebView to callers.
 */
package com.bilibili.bplus.followingcard.card.topicCard;

import android.webkit.WebView;

/*
 * 由具体容器（比如单个fragment页面）对外提供webview
 * */
public interface WebViewProvider {
    public WebView getWebView();
}
