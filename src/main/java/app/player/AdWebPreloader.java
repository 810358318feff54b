/*
 * Preloads ad web pages. The first preloadUrl call starts WebViewPreloadService with an http
 * prefix and the AdWebView class so the service can intercept matching URLs. Every call then opens
 * the ad/uri-preload route with the url as an extra. The static registered flag limits
 * registration to one service start per process.
 */
package app.player;

import android.content.Context;
import android.content.Intent;

import com.bilibili.ad.adview.web.AdWebView;
import com.bilibili.lib.router.Router;
import com.bilibili.preload.WebViewPreloadService;

/**
 * 广告Web预加载器
 */
public class AdWebPreloader {

    private static boolean registered = false;

    /**
     * 预加载URL
     * 
     * @param context 上下文
     * @param url     需要预加载的URL
     */
    public static void preloadUrl(Context context, String url) {
        if (!registered) {
            registerPreloadService(context);
        }
        Router.getGlobal()
                .withContext(context)
                .withExtra("url", url)
                .open("action://ad/uri-preload");
    }

    /**
     * 注册预加载服务
     *
     * @param context 上下文
     */
    private static void registerPreloadService(Context context) {
        if (!registered) {
            // The flag is set before the service starts, so a repeat call does not send a second
            // registration.
            registered = true;
            Intent intent = new Intent(context, WebViewPreloadService.class);
            // url 拦截前缀
            intent.putExtra("extra_key_url_prefix", "http");
            intent.putExtra("extra_key_webview_class", AdWebView.class);
            // 注册url拦截的action
            intent.setAction("action_register_url");
            context.startService(intent);
        }
    }
}
