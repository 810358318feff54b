/*
 * WebView that also acts as a preload callback. release and startPreload do nothing, and
 * resolveUrl returns its input unchanged. cancelPreload sets up a new AdWebClient on this view and
 * then loads the given URL.
 */
package com.bilibili.ad.adview.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import app.player.AdWebClient;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.preload.PreloadCallback;

import org.jetbrains.annotations.NotNull;

public class AdWebView extends BiliWebView implements PreloadCallback {
    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void release() {

    }

    @Override
    public void startPreload(@NotNull String url) {

    }

    @NotNull
    @Override
    public String resolveUrl(@NotNull String url) {
        return url;
    }

    @Override
    public void cancelPreload(@NotNull String url) {
        // The client is attached to the context, gets settings for an empty URI, attaches views,
        // registers listeners and starts clients with an enabled config that carries no web info,
        // in that order.
        AdWebClient webViewClient =
                new AdWebClient(
                        this,
                        null
                );
        webViewClient.attachContext(getContext());
        webViewClient.configureSettings(Uri.EMPTY);
        webViewClient.attachViews();
        webViewClient.registerListeners();
        webViewClient.initClients(new AdWebViewConfig.AdWebViewConfigBuilder().setEnabled(true).build());

        loadUrl(url);
    }
}
