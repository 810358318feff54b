/*
 * Decides whether a web address belongs to the free-data page and turns such addresses into
 * intents. It also checks whether free data may be used right now, and routes a url parameter
 * through the proxy manager. isSupportedUrl accepts the three fixed page addresses and anything
 * with the page prefix. buildIntent is meant for addresses that pass that check and throws
 * otherwise. FreeDataRouteHandler is the router entry point: it resolves the url extra and returns
 * an empty string when resolution throws.
 */
package tv.danmaku.bili.ui.freedata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.BiliProxyManager;
import app.player.ErrorReporter2;
import app.player.FreeDataController;
import app.player.NetworkMonitor;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import tv.danmaku.bili.AppSettings;

public class FreeDataUrlHelper {

    public static boolean isSupportedUrl(String url) {
        // Any exception here is swallowed and treated as unsupported.
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // Each of these three addresses also starts with the page prefix, so isFreeDataPageUrl
            // alone would accept them.
            if ("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-card".equals(url)
                    || "https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-pkg".equals(url)
                    || "https://www.video-portal.example/blackboard/activity-new-freedata.html#/telecom-card".equals(url)
                    || isFreeDataPageUrl(url)) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private static boolean isFreeDataPageUrl(String url) {
        // A plain prefix match, so any query or fragment after the page path is accepted too.
        return url.startsWith("https://www.video-portal.example/blackboard/activity-new-freedata.html");
    }

    public static boolean isAboveKitKat() {
        // Strictly greater than KitKat, so API 19 itself does not count as above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }


    /**
     * Throws IllegalArgumentException for an empty url or for any url without the page prefix.
     * With the prefix, API 20 and up get the entrance activity on that exact url with source 321.
     * Older versions get the entrance fragment inside a single-fragment toolbar activity, with
     * source 321 and the jump-to-combine flag, and the url itself is not passed.
     */
    public static Intent buildIntent(Context context, @NonNull String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            throw new IllegalArgumentException("url is null");
        }

        Intent intent;
        if (isFreeDataPageUrl(rawUrl)) {
            if (isAboveKitKat()){
                intent = FreeDataEntranceActivity.createIntent(context, 321, Uri.parse(rawUrl));
            }else {
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putInt("freedata.bundle.key.from", 321);
                fragmentArgs.putBoolean("freedata.bundle.key.jump-to-combine", true);
                intent = StubSingleFragmentWithToolbarActivity
                        .createIntent(context, FreeDataEntranceFragment.class, fragmentArgs);
            }

            return intent;
        }

        if ("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-card".equals(rawUrl)) {
            FreeDataEntranceActivity.createIntent(context, 321, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-card"));
        } else if ("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-pkg".equals(rawUrl)) {
            FreeDataEntranceActivity.createIntent(context, 321, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-pkg"));
        } else if ("https://www.video-portal.example/blackboard/activity-new-freedata.html#/telecom-card".equals(rawUrl)) {
            FreeDataEntranceActivity.createIntent(context, 321, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/telecom-card"));
        }

        throw new IllegalArgumentException("uri not support, invoke #checkUriMatched() first!");
    }

    public static boolean isFreeDataEnabled(Context context) {
        // All three conditions must hold: free data is supported in settings, the web-base scene
        // is allowed for this context, and the current network is mobile. The checks run left to
        // right and stop at the first false.
        return AppSettings.isFreeDataSupported() && FreeDataController.getInstance().canUseScene(context, "web-base") && NetworkMonitor.getInstance().isMobile();

    }

    @Nullable
    public static String resolveUrl(@NonNull Uri uri) throws Exception {
        // Passes the whole uri string to the proxy manager; any exception it throws propagates to
        // the caller.
        return BiliProxyManager.processFileUrl(uri.toString());
    }

    public static class FreeDataRouteHandler implements com.bilibili.lib.router.Action {

        @Override
        public Object act(RouteRequest2 request) {
            return resolveUrlParam(request);
        }

        /**
         * Returns the resolved address. When parsing or resolution throws, including when the url
         * extra is missing, it reports the exception and returns "". The result can also be null
         * if resolveUrl returns null.
         */
        public String resolveUrlParam(RouteRequest2 request) {
            String resolvedUrl = "";
            try {
                Uri uri = Uri.parse(request.extras.getString("url"));
                resolvedUrl = FreeDataUrlHelper.resolveUrl(uri);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            return resolvedUrl;
        }

    }
}
