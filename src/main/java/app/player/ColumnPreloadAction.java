/*
 * Router action that asks a WebView preload service to fetch column article pages. A request goes
 * ahead only with a context and extras, when both preload settings allow it and the current
 * network qualifies; the ids in the extras are then turned into full page URLs and sent to the
 * service in one intent.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.column.helper.PreloadConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.preload.WebViewPreloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColumnPreloadAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handleRoute(request);
    }


    /**
     * Returns null in every case; the column_clear, column_list and column_id extras decide what
     * gets preloaded.
     */
    public Void handleRoute(RouteRequest2 request) {
        if (request == null || request.context == null) return null;
        Bundle bundle = request.extras;
        if (bundle != null && PreloadConfig.isPreloadEnabled() && canPreload()) {
            if (PreloadConfig.isPreloadTmEnabled()) {
                preloadFromBundle(request.context, bundle);
            }
        }

        return null;
    }


    /**
     * "wifi_only" and any other or null setting require Wi-Fi; only "all" allows preloading on any
     * network.
     */
    public boolean canPreload() {
        String preloadNetwork = PreloadConfig.getPreloadNetwork();
        //WIFI下是否开启预加载
        if ("wifi_only".equals(preloadNetwork)) {
            return NetworkMonitor.getInstance().isWifi();
        }
        //是否开启了所有网络下预加载
        if ("all".equals(preloadNetwork)) {
            return true;
        }
        //当前是否是WIFI下
        return NetworkMonitor.getInstance().isWifi();
    }

    private void preloadFromBundle(@NonNull Context context, @NonNull Bundle bundle) {
        // The mere presence of column_clear stops preloading for this request, whatever its value.
        if (bundle.containsKey("column_clear")) {
            return;
        }
        // column_list wins over column_id when both are present, and its entries are passed on
        // without the digit check applied to the single id.
        if (bundle.containsKey("column_list")) {
            ArrayList<String> columnIds = bundle.getStringArrayList("column_list");
            if (columnIds != null && !columnIds.isEmpty()) {
                toFullUrls(columnIds);
                startPreloadService(context, columnIds);
            }
        } else if (bundle.containsKey("column_id")) {
            String columnId = bundle.getString("column_id");
            if (!TextUtils.isEmpty(columnId) && TextUtils.isDigitsOnly(columnId)) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(columnId);
                toFullUrls(urls);
                startPreloadService(context, urls);
            }
        }
    }

    private void toFullUrls(List<String> apidUrls) {
        // Rewrites the list in place, so the caller's list holds URLs afterwards; an entry "123"
        // becomes the fixed site base followed by "/read/app/123".
        for (int i = 0, size = apidUrls.size(); i < size; i++) {
            String tmplUrl = apidUrls.get(i);
            String fullUrl = String.format(Locale.US, "%s%s%s", "https://www.video-portal.example", "/read/app/", tmplUrl);
            apidUrls.set(i, fullUrl);
        }
    }

    private void startPreloadService(Context context, ArrayList<String> ids) {
        Intent intent = new Intent(context, WebViewPreloadService.class);
        intent.setAction("action_preload_by_urls");
        intent.putStringArrayListExtra("extra_key_url_list", ids);
        context.startService(intent);
    }
}
