package com.bilibili.lib.biliweb;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.LegacyJsBridge;

import com.bilibili.app.comm.hybrid.BiliWebView;

/**
 * What a web client's parts share: the web view, the context and the activity that shows it, and
 * the page's legacy JS bridge.
 */
public class WebHost {
    @NonNull
    private final BiliWebView webView;
    @Nullable
    private Context context;
    @Nullable
    private AppCompatActivity activity;

    public WebHost(@NonNull BiliWebView webView) {
        this.webView = webView;
    }

    @NonNull
    public BiliWebView getWebView() {
        return webView;
    }

    public void setContext(@Nullable Context context) {
        this.context = context;
    }

    /** The given context, else the web view's. */
    @NonNull
    public Context getContext() {
        return context != null ? context : webView.getContext();
    }

    public void setActivity(@Nullable AppCompatActivity activity) {
        this.activity = activity;
    }

    @Nullable
    public AppCompatActivity getActivity() {
        return activity;
    }

    /** The legacy bridge with its modules answering to the container (see WebViewHelper.createJsBridge). */
    @Nullable
    public LegacyJsBridge createLegacyBridge(@NonNull AppCompatActivity activity, @NonNull WebContainer container) {
        return new WebViewHelper(webView, null).createJsBridge(activity, container);
    }
}
