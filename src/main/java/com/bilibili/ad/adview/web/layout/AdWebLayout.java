/*
 * Hosts an ad landing page. loadAd validates the url, takes a preloaded web view from the pool or
 * creates one, wires an AdWebClient with the white lists and ad callback, and then loads the
 * macro-expanded url. Page callbacks from the client report the page url, call-ups, errors and the
 * first load finish, and they drive the inherited spinner and back-state listener. pageStartTime
 * is set on entry and pageEndTime is set in onDestroy, and together they feed the close and page
 * show reports. The list, report info and reporter setters must run before loadAd, because it
 * reads them once while building the client.
 */
package com.bilibili.ad.adview.web.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.FeedItemValidator;
import app.player.AdWebClient;
import app.player.ResourceIds13;
import app.player.WebPageListener;

import com.bilibili.ad.adview.web.AdWebReporter;
import com.bilibili.ad.adview.web.AdWebView;
import com.bilibili.ad.adview.web.AdWebViewConfig;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.preload.PreloadBiliWebViewPool;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("all")
public class AdWebLayout extends BaseWebLayout {

    @Nullable
    protected AdWebClient webPresenter;

    /**
     * Has no initializer, so the value set in onContentInflated survives construction; setting it
     * to null through setWebLayoutReportDelegate switches off every report.
     */
    private AdWebReporter reportDelegate;
    /**
     * Container the chosen web view is added to; it is emptied before each add so it holds one web
     * view.
     */
    private FrameLayout webViewStub;
    private WeakReference<AppCompatActivity> activityRef;
    private Uri adUri;
    private List<WhiteApk> whiteApkList = null;
    private List<String> whiteOpenList = null;

    public boolean enabled = false;
    private long pageStartTime;
    private long pageEndTime;
    private String pageUrl;
    private AdItem adInfo;
    /**
     * When true, the next finished page clears the web view history once and the flag is reset, so
     * later pages keep their history.
     */
    private boolean clearHistoryPending;
    /**
     * Limits the load-finish report to the first finished page.
     */
    private boolean firstLoad = true;

    //标记当前webView是否是广告预加载WebView
    private boolean isAdWebView = false;

    public AdWebLayout(@NonNull Context context) {
        super(context);
    }

    public AdWebLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getWebRootLayout() {
        return ResourceIds13.Layout2.layout_adweb;
    }

    /**
     * Runs from the base constructor before this class's field initializers, so fields set here
     * must keep no initializer or they would be overwritten.
     */
    @Override
    protected void onContentInflated(@NonNull View inflated) {
        webViewStub = inflated.findViewById(ResourceIds13.Id.webview_stub);
        reportDelegate = new AdWebReporter();
    }

    /**
     * Prefers a pooled web view for this exact url, but keeps it only if it is an AdWebView;
     * isAdWebView records which path was taken for the load-finish report.
     */
    private void loadWebView(Uri uri) {
        BiliWebView webView = PreloadBiliWebViewPool.getInstance().takeWebView(uri.toString());
        if (webView instanceof AdWebView) {
            this.webView = webView;
            isAdWebView = true;
        } else {
            isAdWebView = false;
            this.webView = new AdWebView(getContext());
            ((AdWebView) this.webView).release();
        }
        if (this.webView != null) {
            webViewStub.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewStub.addView(this.webView, layoutParams);
        }

    }

    public void setWebLayoutReportDelegate(@Nullable AdWebReporter delegate) {
        this.reportDelegate = delegate;
    }

    public void setWhiteApkList(@Nullable List<WhiteApk> whiteApkList) {
        this.whiteApkList = whiteApkList;
    }

    public void setWhiteOpenList(@Nullable List<String> whiteOpenList) {
        this.whiteOpenList = whiteOpenList;
    }

    public void setAdReportInfo(@Nullable AdItem adWebInfo) {
        this.adInfo = adWebInfo;
    }

    /**
     * Returns without loading when the activity is null, the url fails validation, the url cannot
     * be parsed and no earlier uri exists, or no ad info was set.
     */
    public void loadAd(AppCompatActivity activity, final String url) {
        if (activity == null || !FeedItemValidator.isValidUri(url)) {
            return;
        }
        try {
            adUri = Uri.parse(url);
        } catch (Exception e) {
            // keep the previous uri
        }

        if (adUri == null || adInfo == null) {
            return;
        }
        loadWebView(adUri);
        // The activity is held weakly so this view does not keep it alive; back handling reads it
        // later.
        this.activityRef = new WeakReference<AppCompatActivity>(activity);
        if (webView == null && activityRef.get() != null) {
            activityRef.get().finish();
        }

        setupWebPresenter(activity, adUri);

        Motion motion = new Motion();
        // Macros in the url are filled from the ad info with an empty Motion, and this expanded
        // url, not the raw one, is both reported and loaded.
        String url1 = AdReporter.replaceMacros(url, adInfo, motion);
        if (reportDelegate != null) {
            // The start time is taken only when a reporter exists, so without one pageStartTime
            // stays 0 and reportPageDuration skips the page show report.
            pageStartTime = System.currentTimeMillis();
            reportDelegate.reportPreloadEnter(getAdCb(), url1, false, pageStartTime);
        }
        if (url1 != null) {
            webView.loadUrl(url1);
        }
    }

    private void setupWebPresenter(@NonNull AppCompatActivity activity, @NonNull Uri uri) {
        // The client wraps whichever web view loadWebView chose, so loadWebView must run first.
        webPresenter = new AdWebClient(webView, null);
        webPresenter.setActivity(activity);
        webPresenter.setUri(uri);
        webPresenter.init();
        webPresenter.start();

        // The white lists are read at this moment; replacing a list through its setter afterwards
        // does not change this config.
        AdWebViewConfig config = new AdWebViewConfig.AdWebViewConfigBuilder()
                .setWebInfo(new AdWebViewConfig.AdWebInfo(whiteApkList, whiteOpenList, getAdCb()))
                .setEnabled(false)
                .build();
        webPresenter.initClients(config);

        // Schedules the spinner after the base delay; onPageFinished and onReceivedError call
        // finishLoading.
        setShowLoading(true);

        webPresenter.setPageListener(new WebPageListener() {
            @Override
            public void onPageStarted(@Nullable BiliWebView webView, @Nullable String url) {
                // Each page start reports its url and stores it as pageUrl, so the close and page
                // show reports name the last page started rather than the ad url.
                super.onPageStarted(webView, url);
                if (reportDelegate != null) {
                    reportDelegate.reportPageUrl(getAdCb(), url);
                }
                setPageUrl(url);
                if (canGoBackListener != null) {
                    canGoBackListener.onBackStateChanged();
                }
            }

            @Override
            public void onCallUp(boolean openSuccess, @Nullable String uri) {
                super.onCallUp(openSuccess, uri);
                if (reportDelegate != null) {
                    reportDelegate.reportCallUp(openSuccess, getAdCb(), uri);
                }
            }

            @Override
            public void onPageFinished(@Nullable BiliWebView webView, @Nullable String url) {
                super.onPageFinished(webView, url);
                finishLoading();
                if (clearHistoryPending) {
                    if (webView != null) {
                        webView.clearHistory();
                    }
                    clearHistoryPending = false;
                }
                handlePageFinished(url);
                // The back state is announced after the history may have been cleared, since
                // clearing changes whether goBack is possible.
                if (canGoBackListener != null) {
                    canGoBackListener.onBackStateChanged();
                }
            }

            @Override
            public void onLoadingStarted(@Nullable BiliWebView view, @Nullable String url) {
                super.onLoadingStarted(view, url);
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            protected void onReceivedError(@Nullable BiliWebView webView, int errorCode) {
                super.onReceivedError(webView, errorCode);
                // An error reports H5_render with the web view's current url, and the report is
                // skipped when no web view is passed.
                if (reportDelegate != null && webView != null) {
                    reportDelegate.reportRender(getAdCb(), webView.getUrl());
                }
                finishLoading();
            }
        });

    }

    private void setPageUrl(String url){
        this.pageUrl = url;
    }

    /**
     * Forwards every finished page to the listener, but sends the load-finish report only for the
     * first one.
     */
    protected void handlePageFinished(String url) {
        if (listener != null) {
            listener.onPageFinished(url);
        }
        if (firstLoad) {
            ADDownloadInfo info = new ADDownloadInfo();
            info.adcb = getAdCb();
            info.url = url;
            if (reportDelegate!=null){
                reportDelegate.reportLoadFinish(getAdCb(),url,isAdWebView);
            }
            firstLoad = false;
        }
    }

    /**
     * Falls back to an empty string when no ad info is set or its callback is empty, so reports
     * never receive null for it.
     */
    private String getAdCb() {
        return adInfo != null && !TextUtils.isEmpty(adInfo.getAdCb()) ? adInfo.getAdCb() : "";
    }

    /**
     * Walks back in web history first; only when there is none does the hosting activity handle
     * back, and nothing happens if the activity is gone.
     */
    public void handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if(activityRef!=null&& activityRef.get()!=null){
            activityRef.get().onBackPressed();
        }
    }

    /**
     * Releases the client and then reports close before duration, because reportPageStop sets the
     * pageEndTime that reportPageDuration needs.
     */
    public void onDestroy() {
        if (webPresenter != null) {
            webPresenter.release();
        }
        reportPageStop();
        reportPageDuration();
    }

    private void reportPageStop() {
        if (reportDelegate != null) {
            pageEndTime = System.currentTimeMillis();
            reportDelegate.reportClose(getAdCb(), pageUrl, pageEndTime);
        }
    }

    private void reportPageDuration() {
        // For example, a start of 1000 and an end of 4500 give 3500 ms; pageStartTime > 0 skips
        // pages whose entry was never reported, and a negative difference is dropped.
        int pageTime = (int) (pageEndTime - pageStartTime);
        if (reportDelegate != null && pageStartTime > 0 && pageTime>=0) {
            reportDelegate.reportPageShow(pageUrl, getAdCb(), pageTime);
        }

    }

    /**
     * Only request code 255 counts as handled. Its result goes to the client's activity-result
     * handler when one exists, and true is returned even when none does.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processed = false;
        if (requestCode == 255) {
            if (webPresenter != null && webPresenter.getActivityResultHandler() != null) {
                webPresenter.getActivityResultHandler().onActivityResult(resultCode, data);
            }
            processed = true;
        }
        return processed;
    }

    /**
     * Optional; page start and finish are forwarded to it only when set.
     */
    private AdWebLayoutListener listener;

    public void setAdWebLayoutListener(AdWebLayoutListener listener) {
        this.listener = listener;
    }

    public interface AdWebLayoutListener {
        void onPageStarted(String url);

        void onPageFinished(String url);
    }
}
