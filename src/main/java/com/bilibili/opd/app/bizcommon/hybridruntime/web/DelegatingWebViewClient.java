/*
 * Does for the platform WebViewClient what the Bili delegating clients do: each overridden
 * callback is handed to a replaceable delegate, which may itself be another
 * DelegatingWebViewClient. Void callbacks are dropped while no delegate is set. The URL-override,
 * interception and key-event callbacks fall back to the platform defaults. Setting a client when
 * the delegate is already a DelegatingWebViewClient rewires only the innermost layer, so each
 * outer instance keeps its link to the layer below.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * {@link WebViewClient}的代理
 */
@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DelegatingWebViewClient extends WebViewClient {
    /**
     * Null until setDelegate is called; checked before every forward.
     */
    @Nullable
    private WebViewClient delegate = null;

    /**
     * Recurses through nested DelegatingWebViewClient layers and stores the client at the first
     * layer whose delegate is null or a plain WebViewClient. Passing the current delegate again
     * changes nothing.
     */
    public void setDelegate(@NonNull WebViewClient that) {
        if (that != delegate) {
            if (DelegatingWebViewClient.class.isInstance(delegate)) {
                ((DelegatingWebViewClient)delegate).setDelegate(that);
            } else {
                this.delegate = that;
            }
        }
    }

    @Override
    @CallSuper
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate != null) {
            // With no delegate the page-start event is not handled here at all; the other void
            // callbacks behave the same.
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @CallSuper
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no delegate the platform default answers; with one, the delegate's boolean is
        // returned unchanged.
        return delegate == null ? super.shouldOverrideUrlLoading(view, url) : delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    @RequiresApi(api = 24)
    @CallSuper
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With no delegate, the platform default of this overload calls the String overload with
        // the request's URL. That lands in the method above, which again finds no delegate. With a
        // delegate, the request goes straight to it.
        return delegate == null ? super.shouldOverrideUrlLoading(view, request) : delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    @CallSuper
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    @CallSuper
    public void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @Override
    @CallSuper
    public void onPageCommitVisible(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    @Deprecated
    @CallSuper
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Deprecated URL form; the delegate's response, or the platform default when none is set,
        // is returned unchanged, null included.
        return delegate == null ? super.shouldInterceptRequest(view, url) : delegate.shouldInterceptRequest(view, url);
    }

    @Override
    @CallSuper
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // As with the request overload of shouldOverrideUrlLoading, the platform default here
        // hands off to the URL form above when no delegate is set.
        return delegate == null ? super.shouldInterceptRequest(view, request) : delegate.shouldInterceptRequest(view, request);
    }

    @Override
    @Deprecated
    @CallSuper
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    @Deprecated
    @CallSuper
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The deprecated code-based error and the request-based one below are forwarded
        // separately, each to the delegate's matching overload.
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    @CallSuper
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    @Override
    @CallSuper
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    @CallSuper
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    @CallSuper
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    @CallSuper
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    @CallSuper
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    @CallSuper
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    @CallSuper
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Key events are the only callback pair here where one returns a value, so only
        // shouldOverrideKeyEvent falls back to the platform default.
        return delegate == null ? super.shouldOverrideKeyEvent(view, event) : delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    @Deprecated
    @CallSuper
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    @CallSuper
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    @CallSuper
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
