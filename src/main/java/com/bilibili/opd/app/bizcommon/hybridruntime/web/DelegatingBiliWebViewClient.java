/*
 * Forwards the page, request, error and input callbacks it overrides to a replaceable
 * BiliWebViewClient, in the same way ChromeClientDelegate does for chrome callbacks. Void
 * callbacks do nothing while no delegate is set. Callbacks that return a decision or an
 * intercepted response fall back to the base class. Installing a new client while the current
 * delegate is another DelegatingBiliWebViewClient passes it down to the innermost layer instead of
 * replacing the outer link.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.app.comm.bh.interfaces.AuthCredentials;
import com.bilibili.app.comm.bh.interfaces.ClientCallback;
import com.bilibili.app.comm.bh.interfaces.HttpAuthCallback;
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2;
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse;
import com.bilibili.app.comm.bh.interfaces.WebRequest;
import com.bilibili.app.comm.bh.interfaces.WebResourceError2;

/**
 * {@link BiliWebViewClient}的代理
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DelegatingBiliWebViewClient extends BiliWebViewClient {
    /**
     * Stays null until setDelegate runs, and is read on every callback.
     */
    @Nullable
    private BiliWebViewClient delegate = null;

    /**
     * The same instance is ignored. With a nested DelegatingBiliWebViewClient the call recurses
     * until it reaches a layer whose delegate is null or a plain client, and only that layer's
     * field changes. For example, with outer -> inner -> X, setDelegate(Y) on outer leaves outer
     * -> inner and sets inner -> Y.
     */
    public void setDelegate(@NonNull BiliWebViewClient that) {
        if (that != delegate) {
            // isInstance is false for null, so the very first client is stored directly in this
            // instance.
            if (DelegatingBiliWebViewClient.class.isInstance(delegate)) {
                ((DelegatingBiliWebViewClient)delegate).setDelegate(that);
            } else {
                this.delegate = that;
            }
        }
    }

    @Override
    @CallSuper
    public void onPageStartedWithFavicon(BiliWebView view, String url, Bitmap favicon) {
        // A page start with no delegate is silently dropped; the other void callbacks follow the
        // same pattern.
        if (delegate != null) {
            delegate.onPageStartedWithFavicon(view, url, favicon);
        }
    }

    @Override
    @CallSuper
    public boolean shouldOverrideUrl(BiliWebView view, String url) {
        // Without a delegate the base class decides whether the URL load is overridden; with one,
        // its answer is returned unchanged.
        return delegate == null ? super.shouldOverrideUrl(view, url) : delegate.shouldOverrideUrl(view, url);
    }

    @Override
    @RequiresApi(api = 24)
    @CallSuper
    public boolean shouldOverrideRequest(BiliWebView view, WebRequest request) {
        // Annotated for API 24 and up; forwarding follows the URL variant above.
        return delegate == null ? super.shouldOverrideRequest(view, request) : delegate.shouldOverrideRequest(view, request);
    }

    @Override
    @CallSuper
    public void onPageStarted(BiliWebView view, String url) {
        if (delegate != null) {
            delegate.onPageStarted(view, url);
        }
    }

    @Override
    @CallSuper
    public void onPageFinished(BiliWebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    @CallSuper
    public void onPageCommitVisible(BiliWebView view, String url) {
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    @Deprecated
    @CallSuper
    public InterceptedResponse shouldInterceptUrl(BiliWebView view, String url) {
        // The delegate's response, or the base class's when none is set, is returned unchanged,
        // null included.
        return delegate == null ? super.shouldInterceptUrl(view, url) : delegate.shouldInterceptUrl(view, url);
    }

    @Override
    @CallSuper
    public InterceptedResponse shouldInterceptRequest(BiliWebView view, WebRequest request) {
        // The request-based counterpart of shouldInterceptUrl, with the same fallback.
        return delegate == null ? super.shouldInterceptRequest(view, request) : delegate.shouldInterceptRequest(view, request);
    }

    @Override
    @Deprecated
    @CallSuper
    public void onCreateWindow(BiliWebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onCreateWindow(view, cancelMsg, continueMsg);
        }
    }

    @Override
    @Deprecated
    @CallSuper
    public void onReceivedError(BiliWebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    @CallSuper
    public void onReceivedRequestError(BiliWebView view, WebRequest request, WebResourceError2 error) {
        if (delegate != null) {
            delegate.onReceivedRequestError(view, request, error);
        }
    }

    @Override
    @CallSuper
    public void onReceivedResponse(BiliWebView view, WebRequest request, InterceptedResponse response) {
        if (delegate != null) {
            delegate.onReceivedResponse(view, request, response);
        }
    }

    @Override
    @CallSuper
    public void onFormResubmit(BiliWebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onFormResubmit(view, cancelMsg, continueMsg);
        }
    }

    @Override
    @CallSuper
    public void onUpdateVisitedHistory(BiliWebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    @CallSuper
    public void onHttpAuthRequest(BiliWebView view, HttpAuthHandler2 handler, AuthCredentials credentials) {
        if (delegate != null) {
            delegate.onHttpAuthRequest(view, handler, credentials);
        }
    }

    @Override
    @CallSuper
    public void onRequestCancelled(BiliWebView view, ClientCallback callback) {
        if (delegate != null) {
            delegate.onRequestCancelled(view, callback);
        }
    }

    @Override
    @CallSuper
    public void onJsDialog(BiliWebView view, HttpAuthCallback callback, String message, String url) {
        if (delegate != null) {
            delegate.onJsDialog(view, callback, message, url);
        }
    }

    @Override
    @CallSuper
    public boolean shouldOverrideKeyEvent(BiliWebView view, KeyEvent event) {
        // Key events are the only input callbacks here where one returns a value, so only this one
        // falls back to the base class; onUnhandledKeyEvent below just forwards.
        return delegate == null ? super.shouldOverrideKeyEvent(view, event) : delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    @Deprecated
    @CallSuper
    public void onUnhandledKeyEvent(BiliWebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    @CallSuper
    public void onScaleChanged(BiliWebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    @CallSuper
    public void onReceivedLoginRequest(BiliWebView view, String realm, String account, String args) {
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
