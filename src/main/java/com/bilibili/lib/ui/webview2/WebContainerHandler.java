/*
 * Callbacks a web page container supplies for closing, refreshing, toasts, share content, URI
 * hand-off and device info, reached through WebViewProxy.
 */
package com.bilibili.lib.ui.webview2;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

public interface WebContainerHandler {

    void release();

    void finish();

    void refresh();

    void showToast(final String msg);

    void setShareContent(final String content);

    void showShareContent(final String content);

    void handleUri(final Uri uri, boolean finish);

    JSONObject getDeviceInfo();
}
