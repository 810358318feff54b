package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.player.HybridRuntime;

import com.alibaba.fastjson.JSON;

/**
 * A web view of a named hybrid runtime (HybridRuntime): it takes the runtime's settings, is shared
 * configuration (WebViewConfigurer), and holds the host that the page's calls open their links
 * through. A preloaded view tells how far its page has loaded.
 */
public class HybridWebView extends com.bilibili.app.comm.hybrid.HybridWebView {

    public static final int LOAD_STATE_NONE = 0;
    public static final int LOAD_STATE_LOADING = 1;
    public static final int LOAD_STATE_FINISHED = 2;
    public static final int LOAD_STATE_ERROR = 3;

    private final String runtimeName;
    @Nullable
    private HybridWebActivity hybridContext;
    private int loadState = LOAD_STATE_NONE;

    public HybridWebView(Context context, String runtimeName) {
        super(context);
        this.runtimeName = runtimeName;
        HybridRuntime.Builder runtime = HybridRuntime.get(runtimeName);
        setDebuggable(runtime != null && runtime.isDebug());
        WebViewConfigurer.configure(this);
    }

    public String getRuntimeName() {
        return runtimeName;
    }

    /** The host of the page's calls. */
    public void attach(HybridWebActivity hybridContext) {
        this.hybridContext = hybridContext;
    }

    @Nullable
    public HybridWebActivity getHybridContext() {
        return hybridContext;
    }

    /** After a link is opened the page starts anew: its pending callbacks are dropped. */
    public void resetBridge() {
        evaluateJavascript("window._biliapp && window._biliapp.reset && window._biliapp.reset()", null);
    }

    /** Calls {@code object.method(args...)} in the page, each argument as JSON. */
    public void callFunction(String object, String method, Object... args) {
        StringBuilder script = new StringBuilder("window.").append(object).append(" && window.")
                .append(object).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(JSON.toJSONString(args[i]));
        }
        evaluateJavascript(script.append(')').toString(), null);
    }

    /** Loads the page ahead of its screen, following its load state. */
    public void preload(String url) {
        loadState = LOAD_STATE_LOADING;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadState = LOAD_STATE_LOADING;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadState != LOAD_STATE_ERROR) {
                    loadState = LOAD_STATE_FINISHED;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadState = LOAD_STATE_ERROR;
            }
        });
        loadUrl(url);
    }

    public int getLoadState() {
        return loadState;
    }
}
