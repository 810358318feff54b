/*
 * Routes web view intercept callbacks. A request that qualifies for free data is first offered to
 * the interceptor. The delegate client answers when the request doesn't qualify or when the
 * interceptor returns null. That way the delegate still sees every request the free-data path
 * doesn't serve.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse;
import com.bilibili.app.comm.bh.interfaces.WebRequest;
import com.bilibili.fd_service.FreeDataConfigs;

final class SslRequestInterceptor {

    @Nullable
    static InterceptedResponse routeUrlRequest(FreeDataSslWebInterceptor interceptor,
                                               BiliWebViewClient delegate,
                                     BiliWebView webView, String s) {
        InterceptedResponse result;
        Uri url = null;
        try {
            url = Uri.parse(s);
        } catch (Exception e) {
            // An unparsable URL throws in debug builds; in release builds it goes straight to the
            // delegate.
            if (FreeDataConfigs.isDebug()) {
                throw new IllegalArgumentException("target url parse failed! url = " + s);
            }
            result = delegate.shouldInterceptUrl(webView, s);
            return result;
        }
        // The URL-only path has no method, so only the host and network test applies.
        if (FreeDataSslWebInterceptor.shouldIntercept(url)) {
            result = interceptor.interceptResource(url);
            if (result != null) {
                return result;
            }
        }
        result = delegate.shouldInterceptUrl(webView, s);
        return result;
    }

    @Nullable
    static InterceptedResponse routeRequest(FreeDataSslWebInterceptor interceptor,
                                            BiliWebViewClient delegate,
                                   BiliWebView webView, WebRequest webRequest) {
        InterceptedResponse result;
        // Requires GET plus the host or network test. interceptRequest returns null for
        // non-images, non-200 responses and errors, and any such null falls through to the
        // delegate.
        if (FreeDataSslWebInterceptor.shouldInterceptRequest(webRequest)) {
            result = interceptor.interceptRequest(webView, webRequest);
            if (result != null) {
                return result;
            }
        }
        result = delegate.shouldInterceptRequest(webView, webRequest);
        return result;
    }
}
