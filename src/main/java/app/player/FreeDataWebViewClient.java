/*
 * Wraps a replaceable WebViewClient delegate and forwards every page, error, key and auth callback
 * to it. Resource loads are routed through a FreeDataSslWebInterceptor built from the page URL and
 * proxy rule. Both shouldInterceptRequest variants hand the request, that interceptor and the
 * delegate to WebRequestInterceptor and return its answer. Until setDelegate is called, the
 * delegate is a plain WebViewClient, so forwarded callbacks get the platform defaults.
 */
package app.player;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.lib.ui.webview2.BaseWebViewClient;

/**
 * 免流 WebViewClient
 */

class FreeDataWebViewClient extends BaseWebViewClient {
    /**
     * Callbacks fired before setDelegate is called reach this default instance.
     */
    @NonNull
    private WebViewClient delegate = new WebViewClient();
    /**
     * Created once in the constructor, so the URL and proxy rule given there apply to every
     * resource this client intercepts.
     */
    private FreeDataSslWebInterceptor resourceHandler;
    private String url;

    FreeDataWebViewClient(String url, @Nullable ProxyRule proxyRule) {
        this.url = url;
        resourceHandler = new FreeDataSslWebInterceptor(url, proxyRule);
    }

    /**
     * Link handling from the base client is answered by the delegate's shouldOverrideUrlLoading. A
     * true result there means the WebView does not load the URL itself.
     */
    @Override
    protected boolean handleUrl(WebView view, String url) {
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Changes the target of all later forwarded callbacks; the resource handler keeps the URL and
     * rule from construction.
     */
    void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        delegate.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        delegate.onPageCommitVisible(view, url);
    }

    /**
     * Logs the method, headers and URL of every resource request at info level without checking
     * the debug flag. A null result from WebRequestInterceptor lets the WebView load the resource
     * normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView
            , WebResourceRequest webResourceRequest) {
        FreeDataConfigs.getLogger().info("FreeData-Web-FreeDataSSLWebViewClient"
                , "Method :" + webResourceRequest.getMethod() + "\n");
        FreeDataConfigs.getLogger().info("FreeData-Web-FreeDataSSLWebViewClient"
                , "Header :" + webResourceRequest.getRequestHeaders().toString() + "\n");
        FreeDataConfigs.getLogger().info("FreeData-Web-FreeDataSSLWebViewClient"
                , "Url :" + webResourceRequest.getUrl() + "\n");
        return WebRequestInterceptor.interceptRequest(resourceHandler
                , delegate, webView, webResourceRequest);
    }

    /**
     * This URL-only variant is for WebView versions that use it, and it goes through interceptUrl
     * with the same handler and delegate.
     */
    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        FreeDataConfigs.getLogger().info("FreeData", "Deprecated method Url :" + s + "\n");
        return WebRequestInterceptor.interceptUrl(resourceHandler, delegate, webView, s);
    }

    @Override
    @Deprecated
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view
            , WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        delegate.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Runs the base client's SSL error handling first and then the delegate's, so both receive the
     * same handler and error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        delegate.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view
            , HttpAuthHandler handler, String host, String realm) {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    @Deprecated
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        delegate.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        delegate.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }
}
