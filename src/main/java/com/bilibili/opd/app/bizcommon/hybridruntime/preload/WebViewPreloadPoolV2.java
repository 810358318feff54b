/*
 * Keeps one process-wide pool of PreloadWebViewV2 views that load pages ahead of use, keyed by
 * PreloadPriorityUrl. preload starts requests with priority 10 or more at once and holds the rest
 * in a pendingQueue of at most 6. drainPending fills free load slots, counted by loadingUrls
 * against maxLoadingCount, and finishPreload frees a slot and drains again. New views enter
 * through addToPool, which evicts the oldest keys once config.maxPoolSize is reached and destroys
 * them with WebViewPreloadHelperV2. takePreloadedWebView removes and returns a matching view, and
 * clearPool destroys all pooled views; urlList and webViewMap always hold the same keys.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.preload;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import common.DeviceTypeChecker;
import common.WebViewPreloadHelperV2;

import com.bilibili.commons.StringUtils;
import com.bilibili.api.ClientIdStore;
import com.bilibili.opd.app.bizcommon.context.WebViewPreloadConfig;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.PreloadWebViewV2;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;
import com.bilibili.opd.app.sentinel.SentinelClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class WebViewPreloadPoolV2 {
    @Nullable
    private static volatile WebViewPreloadPoolV2 instance = null;
    /**
     * Sorts entries by ascending priority via subtraction, lowest value first.
     */
    public static Comparator<PreloadPriorityUrl> priorityComparator = (o1, o2) -> o1.getPriority() - o2.getPriority();
    // 缓存池中已缓存的页面，按加入顺序排列
    private List<PreloadPriorityUrl> urlList;
    /**
     * Pooled key to view; its key set matches urlList.
     */
    private Map<PreloadPriorityUrl, PreloadWebViewV2> webViewMap;
    /**
     * Keys whose load started and has not been reported through finishPreload; its size is the
     * count checked against maxLoadingCount.
     */
    private List<PreloadPriorityUrl> loadingUrls;
    /**
     * Requests with priority below 10 waiting for a free load slot, at most 6 of them.
     */
    private ArrayDeque<PreloadPriorityUrl> pendingQueue;
    private Context context;

    private WebViewPreloadConfig config = WebViewPreloadConfig.DEFAULT;

    private SentinelClient monitor;

    private static int maxLoadingCount = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 4 : 2;

    private WebViewPreloadPoolV2() {
        if (urlList == null) {
            urlList = new ArrayList<>();
        }
        if (webViewMap == null) {
            webViewMap = new HashMap<>(8);
        }

        if (pendingQueue == null) {
            pendingQueue = new ArrayDeque<>();
        }

        if (loadingUrls == null) {
            loadingUrls = new ArrayList<>();
        }

        // Checked once, when the singleton is created.
        if (DeviceTypeChecker.isLowEndDevice()) {
            maxLoadingCount = 1;
        }
    }

    public synchronized static WebViewPreloadPoolV2 getInstance() {
        if (instance == null) {
            synchronized (WebViewPreloadPoolV2.class) {
                if (instance == null) {
                    instance = new WebViewPreloadPoolV2();
                }
            }
        }

        return instance;
    }

    public void setConfig(WebViewPreloadConfig config) {
        this.config = config;
    }

    public SentinelClient getMonitor() {
        // Built lazily on first use, from the context saved by preload.
        if (monitor == null) {
            initMonitor();
        }
        return monitor;
    }

    private void initMonitor() {
        SparseIntArray result = new SparseIntArray();
        // Gives each of the keys 1, 2, 4, 8 and 16 a sample rate of 100.
        result.put(2, 100);
        result.put(4, 100);
        result.put(1, 100);
        result.put(16, 100);
        result.put(8, 100);
        SentinelConfigBuilder configBuilder = SentinelConfigBuilder.newBuilder().setLevel(5).setSampleRates(result).setExtras(null, null).build();
        monitor = SentinelFactory.with(context).setClientId(ClientIdStore.getClientId()).setBusinessName("hyg").setConfig(configBuilder).build();
    }

    /**
     * 如果优先级 < 10，将请求加入待执行队列；否则立刻执行<br>
     * 待执行队列已有6个任务时，丢弃最早加入的任务<br>
     * 同时加载数上限：API 23 及以上为4，否则为2，低端设备为1<br>
     */
    public void preload(List<PreloadPriorityUrl> priorityUrls, Context context) {
        if (priorityUrls == null || priorityUrls.size() == 0) {
            return;
        }

        // Kept for finishPreload and drainPending, which take no context parameter; until it is
        // set, finishPreload returns early.
        this.context = context;

        for (PreloadPriorityUrl priorityUrl : priorityUrls) {
            if (priorityUrl == null) {
                // A null element stops the whole call: the rest of the list is skipped and the
                // queue is not drained.
                return;
            }

            if (priorityUrl.getPriority() >= 10) {
                // Starts right away without checking maxLoadingCount, and only this path reports
                // to the monitor.
                preloadUrl(context, priorityUrl, true);
            } else {
                // At 6 queued requests the oldest is discarded first; a 7th request pushes out the
                // 1st.
                if (pendingQueue.size() == 6) {
                    pendingQueue.poll();
                }
                pendingQueue.add(priorityUrl);
            }

        }

        drainPending(context);
    }

    private void drainPending(Context context) {
        if (pendingQueue.size() == 0) {
            return;
        }

        // Starts at most maxLoadingCount minus current loads; with 2 allowed and 0 loading, the
        // first 2 queued requests start.
        int thisLoadingCount = loadingUrls.size();

        if (thisLoadingCount < maxLoadingCount) {
            for (int i = thisLoadingCount; i < maxLoadingCount; i++) {
                if (pendingQueue.size() > 0) {
                    PreloadPriorityUrl preloadPriorityUrl = pendingQueue.poll();
                    // A request found already pooled is skipped but still uses up one of the free
                    // slots in this pass.
                    preloadUrl(context, preloadPriorityUrl, false);
                }
            }
        }

    }

    private void preloadUrl(Context context, @NonNull PreloadPriorityUrl priorityUrl, boolean statistic) {
        String url = priorityUrl.getUrl();
        if (!StringUtils.isEmpty(url)) {

            PreloadPriorityUrl hit = null;
            // Compares with equals across the whole list; the last equal entry is kept as the hit.
            for (int i = 0; i < urlList.size(); i++) {
                PreloadPriorityUrl mapEntry = urlList.get(i);
                if (priorityUrl.equals(mapEntry)) {
                    hit = mapEntry;
                }
            }

            PreloadWebViewV2 retWebView = null;

            if (hit != null) {
                retWebView = webViewMap.get(hit);
                BLog.i("PreloadWebViewPoolV2", "match!!!!!");
            }

            if (statistic) {
                // Records a success sample for "web_preload" when the request was already pooled
                // and a failure otherwise.
                getMonitor().customLog("web_preload", url).monitorBySucRate(retWebView != null).report();
                if (retWebView != null) {
                    retWebView.setTag("webview_preload");
                }
            }

            if (retWebView == null) {
                try {
                    // Counted as loading before construction, so the catch block below can roll it
                    // back.
                    loadingUrls.add(priorityUrl);
                    BLog.i("PreloadWebViewPoolV2", "add url: " + url);
                    BLog.i("PreloadWebViewPoolV2", "mPreloadIngNumAdd: " + loadingUrls.size());
                    PreloadWebViewV2 webView = new PreloadWebViewV2(context, priorityUrl.getName());
                    webView.preload(url);
                    // Pooled while its page is still loading; the key leaves loadingUrls only when
                    // finishPreload gets its name and url.
                    addToPool(priorityUrl, webView);
                } catch (Exception e) {
                    // Frees the slot taken by the failed attempt; the request is dropped, not
                    // retried.
                    loadingUrls.remove(priorityUrl);
                    BLog.e("PreloadWebViewPoolV2", "create preload webView fail");
                }
            }
        }
    }

    public void finishPreload(String name, String url) {
        if (context == null || TextUtils.isEmpty(name)|| TextUtils.isEmpty(url)) {
            return;
        }
        // Drops every loading entry with this name and url, then drains the queue into the freed
        // slot.
        Iterator<PreloadPriorityUrl> it = loadingUrls.iterator();
        while (it.hasNext()) {
            PreloadPriorityUrl value = it.next();
            if (value != null && value.getName().equals(name) && value.getUrl().equals(url)) {
                it.remove();
            }
        }
        BLog.i("PreloadWebViewPoolV2", "finish url: " + url);
        BLog.i("PreloadWebViewPoolV2", "mPreloadIngNumDec: " + loadingUrls.size());

        drainPending(context);
    }

    /**
     * 取出Pool中的WebView
     */
    @Nullable
    public PreloadWebViewV2 takePreloadedWebView(String name, @Nullable String url) {
        PreloadWebViewV2 retWebView = null;
        // An empty url skips both the lookup and resetPreloadClear.
        if (!TextUtils.isEmpty(url)) {
            Iterator<PreloadPriorityUrl> it = urlList.iterator();
            while (it.hasNext()) {
                PreloadPriorityUrl value = it.next();
                // Needs both name and url to match; the loop does not stop at the first hit, so
                // with duplicates the last match is returned.
                if (value.getName().equals(name)) {
                    if (value.getUrl().equals(url)) {
                        retWebView = webViewMap.get(value);
                        if (retWebView != null) {
                            webViewMap.remove(value);
                            it.remove();

                            if (retWebView instanceof PreloadWebViewV2) {
                                int state = ((PreloadWebViewV2) retWebView).getLoadState();
                                // A view in load state 3 is removed from the pool and destroyed,
                                // and null is returned in its place.
                                if (state == 3) {
                                    WebViewPreloadHelperV2.destroyWebView(retWebView);
                                    retWebView = null;
                                }
                            }
                        }
                    }
                }

            }

            // Runs after each lookup with a non-empty url, hit or miss.
            WebViewPreloadHelperV2.resetPreloadClear(config);
        }
        return retWebView;
    }

    /**
     * 添加WebView到Pool
     *
     * @param preloadUrl 包含name和url
     */
    public synchronized void addToPool(PreloadPriorityUrl preloadUrl, PreloadWebViewV2 retWebView) {
        // Re-adding a pooled key moves it to the end of urlList and keeps the pooled view; the
        // passed view is not stored.
        if (webViewMap.get(preloadUrl) != null) {
            // 已在池中：移到队尾
            urlList.remove(preloadUrl);
            urlList.add(preloadUrl);
        } else {
            // Removes the oldest keys until one more fits; maxPoolSize 2 with 2 pooled evicts one,
            // then the add brings it back to 2. With maxPoolSize 0 or less the pool is emptied and
            // the new entry is still added.
            while (urlList.size() > 0 && urlList.size() >= config.maxPoolSize) {
                PreloadPriorityUrl removeUrl = urlList.remove(0);
                PreloadWebViewV2 webView = webViewMap.remove(removeUrl);
                // Also drops the key from loadingUrls and drains pendingQueue, which may start new
                // loads in the middle of this eviction.
                finishPreload(removeUrl.getName(), removeUrl.getUrl());
                WebViewPreloadHelperV2.destroyWebView(webView);
            }
            putInPool(preloadUrl, retWebView);
        }
    }

    /**
     * Adds to both collections together so they keep the same keys.
     */
    private synchronized void putInPool(PreloadPriorityUrl preloadUrl, PreloadWebViewV2 retWebView) {
        urlList.add(preloadUrl);
        webViewMap.put(preloadUrl, retWebView);
    }

    /**
     * 清空缓存池
     */
    public void clearPool() {
        // Also clears loadingUrls, freeing every slot; pendingQueue keeps its entries.
        if (urlList != null) {
            urlList.clear();
        }

        if (webViewMap != null) {
            Iterator iterator = webViewMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry next = (Map.Entry)iterator.next();
                PreloadWebViewV2 webView = (PreloadWebViewV2)next.getValue();
                WebViewPreloadHelperV2.destroyWebView(webView);
            }
            webViewMap.clear();
        }

        if (loadingUrls != null) {
            loadingUrls.clear();
        }
    }
}
