/*
 * A chainable WebChromeClient that hands each callback it overrides to an optional delegate and
 * records every console message logged at ERROR level in its own list. With no delegate, void
 * callbacks do nothing and callbacks that return a value fall back to the WebChromeClient defaults
 * through super. Setting a delegate when the current one is itself a proxy pushes the new client
 * down to the end of the chain instead of replacing it, so proxies already stacked keep seeing
 * events. getRealDelegate walks the same chain to the innermost client, and getConsoleErrors
 * exposes the recorded errors.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WebChromeClientProxy extends WebChromeClient {
    /**
     * May itself be a WebChromeClientProxy, forming a chain that ends in a plain client or null.
     */
    @Nullable
    private WebChromeClient delegate = null;
    /**
     * Grows with every ERROR console message for as long as the proxy lives; nothing in this class
     * removes entries.
     */
    private List<ConsoleMessage> consoleErrors = new ArrayList<>();

    /**
     * Example: proxy A wraps proxy B, which wraps client C. Calling this on A with D leaves A
     * pointing at B and asks B to replace C with D, giving A, B, D. Passing the current delegate
     * again does nothing. Passing null clears the client at the end of the chain, or this proxy's
     * own delegate when that delegate is not a proxy.
     */
    public void setWebChromeClientDelegate(WebChromeClient webChromeClient) {
        if (webChromeClient != this.delegate) {
            // isInstance returns false for null, so a proxy with no delegate simply takes the new
            // client.
            if (!WebChromeClientProxy.class.isInstance(this.delegate)) {
                this.delegate = webChromeClient;
            } else {
                ((WebChromeClientProxy) delegate).setWebChromeClientDelegate(webChromeClient);
            }
        }
    }

    /**
     * Follows delegate links through nested proxies and returns the first non-proxy client. The
     * result is null when this proxy has no delegate or when the last proxy in the chain has a
     * null delegate, because isInstance(null) ends the loop on null.
     */
    @Nullable
    public WebChromeClient getRealDelegate() {
        WebChromeClient realDelegate;
        if (this.delegate == null) {
            realDelegate = null;
        } else {
            realDelegate = this.delegate;
            while (WebChromeClientProxy.class.isInstance(realDelegate)) {
                realDelegate = ((WebChromeClientProxy) realDelegate).delegate;
            }
        }
        return realDelegate;
    }

    /**
     * Marked CallSuper so subclasses that override these forwarding methods must call super, which
     * keeps the delegate informed.
     */
    @Override
    @CallSuper
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.delegate != null) {
            this.delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    @CallSuper
    public void onReceivedTitle(WebView view, String title) {
        if (this.delegate != null) {
            this.delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    @CallSuper
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (this.delegate != null) {
            this.delegate.onReceivedIcon(view, icon);
        }
    }

    @Override
    @CallSuper
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (this.delegate != null) {
            this.delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    @CallSuper
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (this.delegate != null) {
            this.delegate.onShowCustomView(view, callback);
        }
    }

    /**
     * Both onShowCustomView overloads are forwarded separately, so the delegate sees whichever one
     * WebView invokes.
     */
    @Override
    @CallSuper
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (this.delegate != null) {
            this.delegate.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    @CallSuper
    public void onHideCustomView() {
        if (this.delegate != null) {
            this.delegate.onHideCustomView();
        }
    }

    /**
     * Value-returning callbacks use the WebChromeClient default when there is no delegate, so
     * WebView still gets the base answer.
     */
    @Override
    @CallSuper
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (this.delegate == null) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return this.delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    @CallSuper
    public void onRequestFocus(WebView view) {
        if (this.delegate != null) {
            this.delegate.onRequestFocus(view);
        }
    }

    @Override
    @CallSuper
    public void onCloseWindow(WebView window) {
        if (this.delegate != null) {
            this.delegate.onCloseWindow(window);
        }
    }

    /**
     * The delegate's boolean is returned unchanged, so it alone decides whether the dialog counts
     * as handled.
     */
    @Override
    @CallSuper
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (this.delegate == null) {
            return super.onJsAlert(view, url, message, result);
        }
        return this.delegate.onJsAlert(view, url, message, result);
    }

    @Override
    @CallSuper
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (this.delegate == null) {
            return super.onJsConfirm(view, url, message, result);
        }
        return this.delegate.onJsConfirm(view, url, message, result);
    }

    @Override
    @CallSuper
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (this.delegate == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return this.delegate.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    @CallSuper
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (this.delegate == null) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
        return this.delegate.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Still forwarded, so a delegate that overrides this deprecated callback keeps receiving it.
     */
    @Override
    @Deprecated
    @CallSuper
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        if (this.delegate != null) {
            this.delegate.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    @CallSuper
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        if (this.delegate != null) {
            this.delegate.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    @CallSuper
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.delegate != null) {
            this.delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    @CallSuper
    public void onGeolocationPermissionsHidePrompt() {
        if (this.delegate != null) {
            this.delegate.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    @CallSuper
    public void onPermissionRequest(PermissionRequest request) {
        if (this.delegate != null) {
            this.delegate.onPermissionRequest(request);
        }
    }

    @Override
    @CallSuper
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (this.delegate != null) {
            this.delegate.onPermissionRequestCanceled(request);
        }
    }

    @Override
    @CallSuper
    public boolean onJsTimeout() {
        if (this.delegate == null) {
            return super.onJsTimeout();
        }
        return this.delegate.onJsTimeout();
    }

    /**
     * This older string overload only forwards and records nothing; only the ConsoleMessage
     * overload carries a message level to test.
     */
    @Override
    @CallSuper
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (this.delegate != null) {
            this.delegate.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    @CallSuper
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The null check protects the messageLevel() call. Recording happens before forwarding, so
        // an error is kept whether or not a delegate exists or handles the message.
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            consoleErrors.add(consoleMessage);
        }
        if (this.delegate == null) {
            return super.onConsoleMessage(consoleMessage);
        }
        return this.delegate.onConsoleMessage(consoleMessage);
    }

    @Override
    @CallSuper
    public Bitmap getDefaultVideoPoster() {
        if (this.delegate == null) {
            return super.getDefaultVideoPoster();
        }
        return this.delegate.getDefaultVideoPoster();
    }

    @Override
    @CallSuper
    public View getVideoLoadingProgressView() {
        if (this.delegate == null) {
            return super.getVideoLoadingProgressView();
        }
        return this.delegate.getVideoLoadingProgressView();
    }

    @Override
    @CallSuper
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        if (this.delegate != null) {
            this.delegate.getVisitedHistory(valueCallback);
        }
    }

    /**
     * Returns the delegate's answer; under the WebChromeClient contract, true means the delegate
     * has taken on calling filePathCallback.
     */
    @Override
    @CallSuper
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (this.delegate == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return this.delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made through the returned
     * reference show up in later calls.
     */
    public List getConsoleErrors() {
        return this.consoleErrors;
    }
}
