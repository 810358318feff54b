/*
 * Tracks the load state of article pages in a WebView and reports page events to a single
 * PageCallback. Only URLs matching the fixed article and error prefixes (http or https) set
 * pageLoaded or loadFailed and trigger applyTheme, while onPageStarted resets both flags for any
 * URL. Main-frame and SSL errors are collected in a list that the owner reads with getErrors and
 * empties with clearErrors.
 */
package com.bilibili.column.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.ui.detail.share.ColumnWebShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ColumnWebViewClient extends WebViewClient {

    public interface PageCallback {
        void onPageStart();

        boolean shouldInterceptUrl(String url);

        void onPageFinish();

        void onLoadError();
    }

    private PageCallback listener;
    /**
     * While true, every navigation is left to the WebView. onPageFinished clears it once an
     * article page has finished.
     */
    private boolean skipUrlIntercept;
    private boolean pageLoaded, loadFailed;

    private List errors = new ArrayList();

    public void setSkipUrlIntercept(boolean skipUrlIntercept) {
        this.skipUrlIntercept = skipUrlIntercept;
    }

    public void setListener(PageCallback listener) {
        this.listener = listener;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL. The listener is asked only when
        // skipping is off.
        synchronized (this) {
            return !skipUrlIntercept && listener != null && listener.shouldInterceptUrl(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        super.onReceivedError(view, errorCode, description, url);
        if (isArticleUrl(url)) {
            loadFailed = true;
            if (listener != null) {
                listener.onLoadError();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Re-enables automatic image loading after any page finishes, whether or not it is an
        // article page.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (!TextUtils.isEmpty(url) && isArticleUrl(url)) {
            applyTheme(view);
            pageLoaded = true;
            skipUrlIntercept = false;
            if (listener != null) {
                listener.onPageFinish();
            }
        }
    }

    /**
     * isInverse flips the choice. With night mode off, false sends pink (day) and true sends
     * night. The share script is injected again on every call.
     */
    public void applyTheme(WebView view, boolean isInverse) {
        boolean isNightTheme = ColumnThemeHelper.isNightTheme(view.getContext().getApplicationContext());
        if (isInverse ? isNightTheme : !isNightTheme) {
            ColumnJsCall.sendTheme(view, "pink", false);
        } else {
            ColumnJsCall.sendTheme(view, "night", true);
        }
        ColumnWebShareHelper.injectShareScript(view);
    }

    public void applyTheme(WebView webView) {
        applyTheme(webView, false);
    }

    private boolean isArticleUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("https://www.bilibili.com/read/app")
                || url.startsWith("http://www.bilibili.com/read/app") || url.startsWith("https://www.bilibili.com/read/error")
                || url.startsWith("http://www.bilibili.com/read/error"));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoaded = false;
        loadFailed = false;
        if (listener != null) {
            listener.onPageStart();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        errors.add(error);
        super.onReceivedSslError(view, handler, error);

        // SSL errors are recorded for any URL but reported to the listener only for article URLs,
        // and this path does not set loadFailed.
        if (isArticleUrl(error.getUrl()) && listener != null) {
            listener.onLoadError();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame errors are recorded and reported. Super hands them to the legacy
        // override, which already sets loadFailed and tells the listener for article URLs.
        if (request.isForMainFrame()) {
            errors.add(error);
            if (listener != null && !isArticleUrl(request.getUrl().toString())) {
                listener.onLoadError();
            }
        }
    }

    public List getErrors() {
        return errors;
    }

    public void clearErrors() {
        errors.clear();
    }
}
