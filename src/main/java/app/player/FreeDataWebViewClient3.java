/*
 * Web view client that puts the free-data interceptor in front of another client. The two
 * request-interception callbacks log the request and go through SslRequestInterceptor, which tries
 * the interceptor first and falls back to the delegate. Every other callback is passed straight to
 * the delegate. The delegate starts as a plain BiliWebViewClient, so forwarded callbacks still
 * have a handler when setDelegate is never called.
 */
package app.player;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.bilibili.fd_service.FreeDataConfigs;

final class FreeDataWebViewClient3 extends BiliWebViewClient {
    private String tag;
    /**
     * Receives every callback this class does not answer itself, so it must stay non-null; a null
     * value would make every forwarded call throw.
     */
    @NonNull
    private BiliWebViewClient delegate = new BiliWebViewClient();
    private FreeDataSslWebInterceptor interceptor;

    /**
     * The binder calls this before attaching the client to the web view, so later callbacks reach
     * the new client.
     */
    void setDelegate(BiliWebViewClient client) {
        delegate = client;
    }

    /**
     * Each client gets its own interceptor, but the interceptor's tag and rule are static, so they
     * follow the most recently built client.
     */
    FreeDataWebViewClient3(String tag, ProxyRule service) {
        this.tag = tag;
        interceptor = new FreeDataSslWebInterceptor(tag, service);
    }

    /**
     * Navigation decisions are left entirely to the delegate; the interceptor only takes part in
     * resource loading.
     */
    @Override
    public boolean shouldOverrideUrl(BiliWebView view, String url) {
        return delegate.shouldOverrideUrl(view, url);
    }

    @Override
    public void onPageStartedWithFavicon(BiliWebView view, String url, Bitmap icon) {
        delegate.onPageStartedWithFavicon(view, url, icon);
    }

    @Override
    public void onPageStarted(BiliWebView webView, String s) {
        delegate.onPageStarted(webView, s);
    }

    @Override
    public void onPageFinished(BiliWebView webView, String s) {
        delegate.onPageFinished(webView, s);
    }

    @Override
    public void onPageCommitVisible(BiliWebView webView, String s) {
        delegate.onPageCommitVisible(webView, s);
    }

    /**
     * Logs the method, headers and URL of every request at info level before routing, including
     * requests the delegate ends up answering. The delegate's answer, possibly null, is returned
     * whenever the interceptor declines.
     */
    @Override
    public InterceptedResponse shouldInterceptRequest(BiliWebView webView, WebRequest webRequest) {
        FreeDataConfigs.getLogger()
                .info("FreeData-Web-FreeDataWebViewClient", "Method :" + webRequest.getMethod() + "\n");
        FreeDataConfigs.getLogger()
                .info("FreeData-Web-FreeDataWebViewClient",
                        "Header :" + webRequest.getRequestHeaders().toString() + "\n");
        FreeDataConfigs.getLogger()
                .info("FreeData-Web-FreeDataWebViewClient", "Url :" + webRequest.getUri() + "\n");
        InterceptedResponse response = SslRequestInterceptor.routeRequest(interceptor, delegate,
                webView, webRequest);
        return response;
    }

    /**
     * The older URL-only callback has no method check, so any URL that passes shouldIntercept may
     * be fetched, without its original headers.
     */
    @Override
    @Deprecated
    public InterceptedResponse shouldInterceptUrl(BiliWebView webView, String s) {
        FreeDataConfigs.getLogger().info("FreeData", "Deprecated method Url :" + s + "\n");
        InterceptedResponse response = SslRequestInterceptor.routeUrlRequest(interceptor,
                delegate, webView, s);
        return response;
    }

    @Override
    @Deprecated
    public void onCreateWindow(BiliWebView webView, Message message, Message message1) {
        delegate.onCreateWindow(webView, message, message1);
    }

    @Override
    @Deprecated
    public void onReceivedError(BiliWebView webView, int i, String s, String s1) {
        delegate.onReceivedError(webView, i, s, s1);
    }

    @Override
    public void onReceivedRequestError(BiliWebView webView, WebRequest webRequest,
                                       WebResourceError2 webResourceError2) {
        delegate.onReceivedRequestError(webView, webRequest, webResourceError2);
    }

    @Override
    public void onReceivedResponse(BiliWebView webView, WebRequest webRequest,
                                   InterceptedResponse interceptedResponse) {
        delegate.onReceivedResponse(webView, webRequest, interceptedResponse);
    }

    @Override
    public void onFormResubmit(BiliWebView webView, Message message, Message message1) {
        delegate.onFormResubmit(webView, message, message1);
    }

    @Override
    public void onUpdateVisitedHistory(BiliWebView webView, String s, boolean b) {
        delegate.onUpdateVisitedHistory(webView, s, b);
    }

    @Override
    public void onHttpAuthRequest(BiliWebView webView, HttpAuthHandler2 httpAuthHandler2,
                                  AuthCredentials authCredentials) {
        delegate.onHttpAuthRequest(webView, httpAuthHandler2, authCredentials);
    }

    @Override
    public void onRequestCancelled(BiliWebView webView, ClientCallback clientCallback) {
        delegate.onRequestCancelled(webView, clientCallback);
    }

    @Override
    public void onJsDialog(BiliWebView webView, HttpAuthCallback httpAuthCallback, String s,
                           String s1) {
        delegate.onJsDialog(webView, httpAuthCallback, s, s1);
    }

    @Override
    public boolean shouldOverrideKeyEvent(BiliWebView webView, KeyEvent keyEvent) {
        return delegate.shouldOverrideKeyEvent(webView, keyEvent);
    }

    @Override
    @Deprecated
    public void onUnhandledKeyEvent(BiliWebView webView, KeyEvent keyEvent) {
        delegate.onUnhandledKeyEvent(webView, keyEvent);
    }

    @Override
    public void onScaleChanged(BiliWebView webView, float v, float v1) {
        delegate.onScaleChanged(webView, v, v1);
    }

    @Override
    public void onReceivedLoginRequest(BiliWebView webView, String s, String s1, String s2) {
        delegate.onReceivedLoginRequest(webView, s, s1, s2);
    }
}
