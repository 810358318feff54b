package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.app.comm.bh.interfaces.InterceptedResponse;
import com.bilibili.app.comm.bh.interfaces.WebRequest;
import com.bilibili.fd_service.FreeDataConfigs;

import java.util.Map;

/**
 * SslRequestInterceptor's routing for a system WebView: a request that free data covers is
 * answered by the interceptor, any other (or one it can't answer) by the page's own client.
 */
final class WebRequestInterceptor {

    @Nullable
    static WebResourceResponse interceptUrl(FreeDataSslWebInterceptor interceptor, WebViewClient delegate,
                                            WebView webView, String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            if (FreeDataConfigs.isDebug()) {
                throw new IllegalArgumentException("target url parse failed! url = " + url);
            }
            return delegate.shouldInterceptRequest(webView, url);
        }
        if (FreeDataSslWebInterceptor.shouldIntercept(uri)) {
            WebResourceResponse response = toWebResponse(interceptor.interceptResource(uri));
            if (response != null) {
                return response;
            }
        }
        return delegate.shouldInterceptRequest(webView, url);
    }

    @Nullable
    static WebResourceResponse interceptRequest(FreeDataSslWebInterceptor interceptor, WebViewClient delegate,
                                                WebView webView, final WebResourceRequest request) {
        WebRequest webRequest = new WebRequest() {
            @Override
            public Uri getUri() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
        if (FreeDataSslWebInterceptor.shouldInterceptRequest(webRequest)) {
            WebResourceResponse response = toWebResponse(interceptor.interceptRequest(null, webRequest));
            if (response != null) {
                return response;
            }
        }
        return delegate.shouldInterceptRequest(webView, request);
    }

    @Nullable
    private static WebResourceResponse toWebResponse(@Nullable InterceptedResponse response) {
        if (response == null) {
            return null;
        }
        if (response.getStatusCode() == 0) {
            return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
