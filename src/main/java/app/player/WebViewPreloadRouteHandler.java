/*
 * Router action that starts WebViewPreloadService for the URLs in a request's extras, only while
 * the network monitor reports Wi-Fi. The URLs come from either a string list or a single URL. An
 * empty or missing source starts nothing, and the action always returns null.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.preload.WebViewPreloadService;

import java.util.ArrayList;

public class WebViewPreloadRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return handle(request);
    }

    public Void handle(RouteRequest2 request) {
        if (request != null && request.context != null) {
            Bundle bundle = request.extras;
            if (bundle != null && isPreloadEnabled()) {
                preloadFromBundle(request.context, bundle);
            }
        }
        return null;
    }

    private boolean isPreloadEnabled() {
        return NetworkMonitor.getInstance().isWifi();
    }

    private void preloadFromBundle(@NonNull Context context, @NonNull Bundle bundle) {
        // The list key is checked first; when it is present, url is ignored even if the nested
        // list turns out empty.
        if (bundle.containsKey("list")) {
            // The strings sit in a nested Bundle stored under list, whose own list key holds the
            // string array.
            Bundle lists = bundle.getBundle("list");
            if (lists != null) {
                ArrayList<String> list = lists.getStringArrayList("list");
                if (list != null && !list.isEmpty()) {
                    startPreloadService(context, list);
                }
            }
        } else if (bundle.containsKey("url")) {
            String url = bundle.getString("url");
            if (!TextUtils.isEmpty(url)) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);
                startPreloadService(context, urls);
            }
        }
    }

    private void startPreloadService(Context context, ArrayList<String> list) {
        Intent intent = new Intent(context, WebViewPreloadService.class);
        intent.setAction("action_preload_by_urls");
        intent.putStringArrayListExtra("extra_key_url_list", list);
        context.startService(intent);
    }

}
