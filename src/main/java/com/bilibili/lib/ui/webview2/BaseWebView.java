/*
 * A WebView that can only be constructed in a process whose name contains a colon, and that keeps
 * a wrapper client in front of whatever client callers install. Each constructor runs
 * checkMainProcess after the platform constructor. When a WebViewClientWrapper or
 * WebChromeClientWrapper is set, it is stored in a field and installed on the WebView. Any later
 * plain client becomes that wrapper's delegate instead of replacing it. Each wrapper forwards
 * every callback it overrides to its delegate, so subclasses can add behavior while the caller's
 * client still receives the events.
 */
package com.bilibili.lib.ui.webview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.player.ProcessUtils;

import com.bilibili.commons.StringUtils;

public class BaseWebView extends WebView {

    /**
     * Set once a chrome wrapper is installed; from then on, plain chrome clients are routed into
     * it.
     */
    WebChromeClientWrapper chromeClientWrapper;
    /**
     * Same role as chromeClientWrapper, for WebViewClient.
     */
    WebViewClientWrapper clientWrapper;

    public BaseWebView(Context context) {
        super(context);
        checkMainProcess();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkMainProcess();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkMainProcess();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        checkMainProcess();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        checkMainProcess();
    }


    /**
     * Protected, so subclasses can replace the check. It throws IllegalStateException whenever the
     * current process name has no colon. Because Java runs super(...) first, the WebView has
     * already been created when this throws.
     */
    protected void checkMainProcess() {
        // sub-process names contain ':' (58)
        String processName = ProcessUtils.getCurrentProcessName();
        if (StringUtils.indexOf((CharSequence) processName, 58) < 0) {
            throw new IllegalStateException("BaseWebView can not be initialled within main process.");
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A wrapper replaces any previous wrapper and becomes the platform client. A plain client,
        // when a wrapper is present, becomes the wrapper's delegate, and the WebView keeps calling
        // the wrapper. With no wrapper, a plain client is installed directly, and a wrapper set
        // later starts from a fresh default delegate without it.
        if (client instanceof WebViewClientWrapper) {
            this.clientWrapper = (WebViewClientWrapper) client;
            super.setWebViewClient(client);
        } else if (this.clientWrapper != null) {
            this.clientWrapper.setWebViewClient2(client);
        } else {
            super.setWebViewClient(client);
        }
    }


    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Same three-way routing as setWebViewClient, for chrome clients.
        if (client instanceof WebChromeClientWrapper) {
            this.chromeClientWrapper = (WebChromeClientWrapper) client;
            super.setWebChromeClient(client);
        } else if (this.chromeClientWrapper != null) {
            this.chromeClientWrapper.setWebChromeClient(client);
        } else {
            super.setWebChromeClient(client);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static class WebViewClientWrapper extends WebViewClient {

        /**
         * Starts as a plain WebViewClient, so until a client is routed in, every callback gets the
         * platform default behavior.
         */
        @NonNull
        private WebViewClient delegate;

        public WebViewClientWrapper() {
            delegate = new WebViewClient();
        }

        public void setWebViewClient2(WebViewClient client) {
            // Walks down nested wrappers and replaces only the innermost delegate. For example, if
            // wrapper A delegates to wrapper B, then setWebViewClient2(C) gives the chain A -> B
            // -> C. A plain delegate is simply replaced, dropping the earlier client.
            if (delegate instanceof WebViewClientWrapper) {
                WebViewClientWrapper wrapper = (WebViewClientWrapper) delegate;
                wrapper.setWebViewClient2(client);
            } else {
                delegate = client;
            }
        }

        @Override
        @CallSuper
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            delegate.onPageStarted(webView, s, bitmap);
        }

        @Override
        @CallSuper
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // The boolean is the delegate's decision; the default delegate returns false, so the
            // WebView loads the URL itself.
            return delegate.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        @CallSuper
        @RequiresApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The level-24 overload is forwarded on its own path, so the delegate receives
            // whichever overload the WebView invokes.
            return delegate.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @CallSuper
        public void onPageFinished(WebView webView, String s) {
            delegate.onPageFinished(webView, s);
        }

        @Override
        @CallSuper
        public void onLoadResource(WebView webView, String s) {
            delegate.onLoadResource(webView, s);
        }

        @Override
        @CallSuper
        public void onPageCommitVisible(WebView webView, String s) {
            delegate.onPageCommitVisible(webView, s);
        }

        @Override
        @Deprecated
        @CallSuper
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            // A null response from the delegate lets the WebView fetch the resource itself; a
            // non-null one is served instead.
            return delegate.shouldInterceptRequest(webView, s);
        }

        @Override
        @CallSuper
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return delegate.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        @Deprecated
        @CallSuper
        public void onTooManyRedirects(WebView webView, Message message, Message message1) {
            delegate.onTooManyRedirects(webView, message, message1);
        }

        @Override
        @Deprecated
        @CallSuper
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            delegate.onReceivedError(webView, i, s, s1);
        }

        @Override
        @CallSuper
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            delegate.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        @CallSuper
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            delegate.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        @CallSuper
        public void onFormResubmission(WebView webView, Message message, Message message1) {
            delegate.onFormResubmission(webView, message, message1);
        }

        @Override
        @CallSuper
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            delegate.doUpdateVisitedHistory(webView, s, b);
        }

        @Override
        @CallSuper
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Whether the load proceeds depends on how the delegate uses the handler; the default
            // delegate cancels it.
            delegate.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        @CallSuper
        public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
            delegate.onReceivedClientCertRequest(webView, clientCertRequest);
        }

        @Override
        @CallSuper
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
            delegate.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }

        @Override
        @CallSuper
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
            // True keeps the key event from the WebView; the default delegate returns false.
            return delegate.shouldOverrideKeyEvent(webView, keyEvent);
        }

        @Override
        @Deprecated
        @CallSuper
        public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
            delegate.onUnhandledKeyEvent(webView, keyEvent);
        }

        @Override
        @CallSuper
        public void onScaleChanged(WebView webView, float f, float f1) {
            delegate.onScaleChanged(webView, f, f1);
        }

        @Override
        @CallSuper
        public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
            delegate.onReceivedLoginRequest(webView, s, s1, s2);
        }
    }

    /**
     * Chrome-client counterpart of WebViewClientWrapper, with the same forwarding and nesting
     * rules.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static class WebChromeClientWrapper extends WebChromeClient {

        /**
         * Starts as a plain WebChromeClient, giving default chrome behavior until a client is
         * routed in.
         */
        private WebChromeClient delegate;

        public WebChromeClientWrapper() {
            delegate = new WebChromeClient();
        }

        public void setWebChromeClient(WebChromeClient client) {
            // Same chain walk as setWebViewClient2: only the innermost non-wrapper delegate is
            // replaced.
            if (delegate instanceof WebChromeClientWrapper) {
                WebChromeClientWrapper wrapper = (WebChromeClientWrapper) delegate;
                wrapper.setWebChromeClient(client);
            } else {
                delegate = client;
            }
        }


        @Override
        @CallSuper
        public void onProgressChanged(WebView view, int newProgress) {
            delegate.onProgressChanged(view, newProgress);
        }

        @Override
        @CallSuper
        public void onReceivedTitle(WebView view, String title) {
            delegate.onReceivedTitle(view, title);
        }

        @Override
        @CallSuper
        public void onReceivedIcon(WebView view, Bitmap icon) {
            delegate.onReceivedIcon(view, icon);
        }

        @Override
        @CallSuper
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        @CallSuper
        public void onShowCustomView(View view, CustomViewCallback callback) {
            delegate.onShowCustomView(view, callback);
        }

        @Override
        @CallSuper
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            delegate.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        @CallSuper
        public void onHideCustomView() {
            delegate.onHideCustomView();
        }

        @Override
        @CallSuper
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The delegate's boolean tells the WebView whether it will supply a new window through
            // resultMsg; the default delegate returns false.
            return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        @CallSuper
        public void onRequestFocus(WebView view) {
            delegate.onRequestFocus(view);
        }

        @Override
        @CallSuper
        public void onCloseWindow(WebView window) {
            delegate.onCloseWindow(window);
        }

        @Override
        @CallSuper
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // For the JS dialog callbacks, true means the delegate handles the dialog and must
            // confirm or cancel result; false leaves the WebView's default handling.
            return delegate.onJsAlert(view, url, message, result);
        }

        @Override
        @CallSuper
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return delegate.onJsConfirm(view, url, message, result);
        }

        @Override
        @CallSuper
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        @CallSuper
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return delegate.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        @Deprecated
        @CallSuper
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                            long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }


        @Override
        @CallSuper
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        }

        @Override
        @CallSuper
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        @Override
        @CallSuper
        public void onGeolocationPermissionsHidePrompt() {
            delegate.onGeolocationPermissionsHidePrompt();
        }

        @Override
        @CallSuper
        public void onPermissionRequest(PermissionRequest request) {
            // The delegate must grant or deny the request; the default delegate denies it.
            delegate.onPermissionRequest(request);
        }

        @Override
        @CallSuper
        public void onPermissionRequestCanceled(PermissionRequest request) {
            delegate.onPermissionRequestCanceled(request);
        }

        @Override
        @CallSuper
        public boolean onJsTimeout() {
            return delegate.onJsTimeout();
        }


        @Override
        @CallSuper
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            delegate.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        @CallSuper
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The two console overloads are forwarded separately, so the delegate sees whichever
            // one the WebView invokes.
            return delegate.onConsoleMessage(consoleMessage);
        }

        @Override
        @CallSuper
        public Bitmap getDefaultVideoPoster() {
            return delegate.getDefaultVideoPoster();
        }

        @Override
        @CallSuper
        public View getVideoLoadingProgressView() {
            return delegate.getVideoLoadingProgressView();
        }

        @Override
        @CallSuper
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            delegate.getVisitedHistory(callback);
        }


        @Override
        @CallSuper
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // True commits the delegate to calling filePathCallback later; the default delegate
            // returns false and no chooser is shown.
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
