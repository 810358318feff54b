package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.fd_service.FreeDataConfigs;

public final class BiliWebViewBinder {
    private static ProxyRule service;

    public static void install(String tag, boolean ssl, BiliWebView webView,
                               @Nullable BiliWebViewClient client) {
        if (webView != null) {
            try {
                getService(webView.getContext());
            } catch (Exception ignored) {
            }
            BiliWebViewClient webViewClient;
            if (ssl) {
                webViewClient = new FreeDataSslWebViewClient(tag, service);
                if(client != null){
                    ((FreeDataSslWebViewClient) webViewClient).setDelegate(client);
                }
            } else {
                webViewClient = new FreeDataWebViewClient3(tag, service);
                if(client != null){
                    ((FreeDataWebViewClient3) webViewClient).setDelegate(client);
                }
            }
            webView.setWebViewClient(webViewClient);
        } else if (FreeDataConfigs.isDebug()) {
            throw new IllegalArgumentException("init webview is null!");
        } else {
            FreeDataConfigs.getLogger().error("FreeDataWebViewHelper", "init webview is null");
        }
    }

    @Nullable
    synchronized static ProxyRule getService(Context context) throws Exception {
        if (service == null) {
            service = BiliProxyManager.getRule(toAppContext(context));
        }
        return service;
    }

    static Context toAppContext(Context context) {
        return (context instanceof Application) || (context instanceof Service) ? context :
                context.getApplicationContext();
    }
}
