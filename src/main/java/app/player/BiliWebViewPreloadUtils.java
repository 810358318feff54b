/*
 * Decides whether web views may be preloaded and schedules clearing of the WebViewPreloadPoolV2
 * after a timeout. Preloading needs three things: an enabled config, a network type allowed by the
 * config's flags, and a true result from LeakSafeContextWrapper.hookBaseContext. That last call
 * runs only when the first two pass. resetPreloadClear cancels the pending clear task and posts a
 * new one, so the timeout restarts from each reset.
 */
package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bilibili.lib.bilipay.utils.NetworkUtils;
import com.bilibili.opd.app.bizcommon.context.WebViewPreloadConfig;
import com.bilibili.opd.app.bizcommon.hybridruntime.preload.WebViewPreloadPoolV2;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.PreloadWebViewV2;

public class BiliWebViewPreloadUtils {
    public static boolean shouldPreload(WebViewPreloadConfig config, Context context) {
        // Short-circuit order matters: isNetworkAllowed reads config fields and is reached only
        // after isPreloadEnabled has confirmed the config is non-null.
        return isPreloadEnabled(config) && isNetworkAllowed(config, context) && LeakSafeContextWrapper.hookBaseContext();
    }

    private static boolean isPreloadEnabled(WebViewPreloadConfig config) {
        return config != null && config.enabled;
    }

    private static boolean isNetworkAllowed(WebViewPreloadConfig config, Context context) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getActiveNetworkType(context);

        switch (networkType) {
            case WIFI:
            case G2:
            case G3:
            case G4: {
                // The flag bits are 1 for WiFi, 2 for G2 or G3, and 8 for G4, and bit 4 is not
                // read. Flags of 9 allow WiFi and G4 but not G3. Any other network type returns
                // false.
                if (networkType == NetworkUtils.NetworkType.WIFI && (config.networkFlags & 1) != 0) {
                    return true;
                } else if ((networkType == NetworkUtils.NetworkType.G2 || networkType == NetworkUtils.NetworkType.G3) && (config.networkFlags & 2) != 0) {
                    return true;
                } else if ((networkType == NetworkUtils.NetworkType.G4) && (config.networkFlags & 8) != 0) {
                    return true;
                } else {
                    return false;
                }
            }
            default:
                return false;
        }
    }

    public static int getPreloadTimeout(WebViewPreloadConfig config) {
        // The timeout is in seconds. A null config or a value of zero or less falls back to the
        // default config's timeout.
        return (config != null && config.timeout > 0) ? config.timeout : WebViewPreloadConfig.DEFAULT.timeout;
    }

    /**
     * 超时后清空预加载池
     */
    private static void schedulePreloadClear(final WebViewPreloadConfig config) {
        // The task is posted with the string literal as its token, and because literals are
        // interned, cancelPreloadClear's identical literal matches it. A timeout of 30 fires 30000
        // ms after the current uptime.
        HandlerFactory.getHandler(0)
                .postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        WebViewPreloadPoolV2.getInstance().clearPool();
                    }
                }, "kfcWebViewPreloadClear", SystemClock.uptimeMillis() + getPreloadTimeout(config) * 1000);
    }

    private static void cancelPreloadClear() {
        HandlerFactory.getHandler(0)
                .removeCallbacksAndMessages("kfcWebViewPreloadClear");
    }

    /**
     * 重新计时预加载池的清理任务
     */
    public static void resetPreloadClear(WebViewPreloadConfig config) {
        // cancel current tasks first
        cancelPreloadClear();
        // schedule a new task
        schedulePreloadClear(config);
    }

    /**
     * 销毁预加载的 WebView
     */
    public static void destroyWebView(PreloadWebViewV2 webView) {
        // A null view is ignored, and any other view is released.
        if (webView != null) {
            if (webView instanceof PreloadWebViewV2) {
                webView.release();
            } else {
                ViewParent viewParent = webView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(webView);
                }
                webView.removeAllViews();
                webView.release();
            }
        }
    }
}
