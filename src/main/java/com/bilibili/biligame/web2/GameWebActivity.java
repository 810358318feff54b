/*
 * Shows a game web page in a full-screen WebView and connects it to native routing, JavaScript
 * bridges and page reporting. onCreate resolves the page URL from the intent data or a "url"
 * extra, reads the report extras, builds the views and WebView clients, then loads the page.
 * Navigation, activity results and back presses are offered first to the JsBridge2 presenter, then
 * to the legacy bridge, then to the WebView or the platform. On finish the report state and
 * pending notifications go back to the caller as result 101. Protected empty hooks let subclasses
 * add handlers, react to page loads and claim URLs.
 */
package com.bilibili.biligame.web2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ErrorLogger;
import app.player.FreeDataController;
import app.player.JavaScriptBridge2;
import app.player.JsBridge2;
import app.player.KeyboardHeightAdjuster;
import app.player.LegacyJsBridge;
import app.player.LegacyUiJsHandler;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import app.player.DeviceIdentifier;
import app.R;
import app.player.StatusBarHelper;
import app.player.TeenagerJsBridgeHandler;
import app.player.PvInfo;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.PageInfo;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportPageConfig;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.lib.biliweb.WebViewHelper;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.blrouter.Router;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.webview2.WebProxy;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class GameWebActivity extends BaseToolbarActivity implements ReportProvider, WebContainer {

    /**
     * Parent for the untrusted-host warning snackbar.
     */
    protected FrameLayout contentFrame;
    protected BiliWebView webView;
    protected ProgressBar progressBar;
    protected WebViewHelper webHelper;
    protected JsBridge2 webPresenter;
    /**
     * URL the page was first opened with; the trusted-host check and WebViewHelper.init use it,
     * while currentUri is what is actually loaded.
     */
    private Uri initialUri;
    private Uri currentUri;
    private LegacyJsBridge jsBridge;
    private WebViewHelper.BaseChromeClient chromeClient;
    /**
     * Comes from the "report" extra or is built in readIntentExtras; when it stays null, finish
     * returns no result.
     */
    private ReportHelper reportHelper;
    /**
     * Kept so the snackbar's confirm action can dismiss it and clear the reference.
     */
    private Snackbar warningSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate("GameWebActivity");
        super.onCreate(savedInstanceState);
        try {

            // The whole setup sits in the try so any failure is logged and the activity closes
            // instead of crashing.
            KeyboardHeightAdjuster.attach(this);
            resolveIntentUrl();
            initialUri = getIntent().getData();
            // Subclass hook that runs before the intent data is read, so it can still swap the
            // URL.
            onPrepareLoad();

            Uri data = getIntent().getData();
            // No URL in the data or in the "url" extra; reportHelper is still null, so finish
            // sends no result.
            if (data == null) {
                BLog.w("GameWebActivity", "Intent data is null!!!");
                finish();
            } else {
                // Reference comparison: getData returns the same object unless onPrepareLoad set
                // new data on the intent.
                if (data != initialUri) {
                    BLog.ifmt("GameWebActivity", "Change url %s to %s", initialUri, data);
                }
                currentUri = data;
                // Must come after currentUri is set, because the default report setup reads it.
                readIntentExtras();
                setContentView(R.layout.biligame_activity_web2);
                bindViews();
                setupWebView();
                webView.loadUrl(currentUri.toString());
    
                // Paired with unregisterActivity in onDestroy.
                GameSwitchManager.getInstance().registerActivity(this);
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            finish();
        }

    }

    /**
     * Lets callers pass the page as a "url" string extra; it is copied into the intent data only
     * when the data is empty, so explicit data wins.
     */
    private void resolveIntentUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else if (intent.getData() == null) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }
        }
    }

    /**
     * Sets up reporting and static page state from the extras; it assumes currentUri is already
     * set.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        reportHelper = intent.getParcelableExtra("report");
        String sourceFrom = intent.getStringExtra("sourceFrom");
        if (!TextUtils.isEmpty(sourceFrom)) {
            // Static shared value that finish sends back as "sourceFrom"; reset to "" so a value
            // from an earlier page does not carry over.
            GameConfigHelper.defaultText = sourceFrom;
        } else {
            GameConfigHelper.defaultText = "";
        }
        String shortcutIconUrl = intent.getStringExtra("shortcutIconUrl");
        if (!TextUtils.isEmpty(shortcutIconUrl)) {
            GameHelper.INSTANCE.setShortcutName(shortcutIconUrl);
        }
        JavaScriptParams.readUpdateGameList(intent);
        boolean isH5 = intent.getBooleanExtra("isH5", false);
        // A default helper is built only when the caller gave none and the page is not marked H5.
        if (reportHelper == null && !isH5) {
            reportHelper = ReportHelper.getInstance(this)
                    .setAppId(sourceFrom)
                    .setActionType("2")
                    .setUrl(currentUri.toString());
            if (currentUri.toString().contains("detail")) {
                reportHelper.setMid("555.4.0.0").setPageCode("detail");
            } else if (currentUri.toString().contains("topic")) {
                reportHelper.setMid("555.27.0.0").setPageCode("topic");
            }
            BLog.d("GameWebActivity", "ReportHelper " + currentUri.toString());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int currentVisibility = decorView.getSystemUiVisibility();
            // OR-ing keeps the existing flags and lets content draw under the status bar; pages
            // can read the height from getExtraInfoContainerInfo to offset it.
            int visibility = currentVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(visibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.setStatusBarDarkMode(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // The page draws its own header, so the base toolbar is hidden.
        if (getToolbar() != null) {
            getToolbar().setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        webView = (BiliWebView) findViewById(R.id.webview);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colour 0 is fully transparent, so the page shows under the status bar.
            getWindow().setStatusBarColor(0);
        }

        prepareWindow();
    }

    private void setupWebView() {

        // The helper drives the progress bar and is released in onDestroy.
        webHelper = new WebViewHelper(webView, progressBar);
        webHelper.init(initialUri, BiliConfig.getBuildNumber(), false);
        webHelper.setupWebSettings();

        webView.setWebChromeClient(chromeClient = new WebChromeClientImpl(webHelper));
        UrlWebViewClient webViewClient = new UrlWebViewClient(webHelper);
        // Free-data binding is used only when the scene is allowed and the device is online;
        // otherwise the client is set directly.
        if (FreeDataController.getInstance().canUseScene(this, "web-game-center") && NetworkMonitor.getInstance().isOnlineNetwork()) {
            FreeDataController.getInstance().bindBiliWebView("web-base", true, webView, webViewClient);
        } else {
            webView.setWebViewClient(webViewClient);
        }
        // May return null, in which case no legacy handlers are registered and invokeCallback does
        // nothing.
        jsBridge = webHelper.createJsBridge(this, this);
        if (jsBridge != null) {
            Map<String, JsBridgeModuleFactoryV2> modules = getCustomJsHandlers();
            if (modules != null) {
                // Subclass handlers are registered with registerHandler and the defaults with
                // registerLegacyHandler.
                for (Map.Entry<String, JsBridgeModuleFactoryV2> entry : modules.entrySet()) {
                    jsBridge.registerHandler(entry.getKey(), entry.getValue());
                }
            }
            Map<String, JsBridgeModuleFactoryV2> defaultJsHandlers = getDefaultJsHandlers();
            for (Map.Entry<String, JsBridgeModuleFactoryV2> entry : defaultJsHandlers.entrySet()) {
                jsBridge.registerLegacyHandler(entry.getKey(), entry.getValue());
            }
        }
        // Built with currentUri, so a URL changed by onPrepareLoad is the one the presenter sees.
        webPresenter = new JsBridge2.Builder(this, webView)
                .setBridge(new JavaScriptBridge2())
                .setUri(currentUri)
                .setResolver(new GameWebDelegate(this))
                .build();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    protected void onInitLayout() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order: presenter, legacy bridge, then request 255 (the code
        // WebChromeClientImpl.handleIntent uses) goes to the chrome client; any other result goes
        // to the platform.
        if (!webPresenter.onActivityResult(requestCode, resultCode, data)
                && (jsBridge == null || !jsBridge.onActivityResult(requestCode, resultCode, data))) {
            if (requestCode == 255) {
                chromeClient.onActivityResult(resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Presenter first, then WebView history, and the activity closes only when neither takes
        // the press.
        if (webPresenter == null || !webPresenter.onBackPressed()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        try {
            if (reportHelper != null) {
                // With a duration set, the first entry in the map's iteration order whose version
                // starts with the current mid gives the from-page key; otherwise the helper's own
                // page key is used.
                if (reportHelper.isDurationSet()) {
                    // use the key of the first page whose version starts with the current mid
                    ReportPageConfig.initPageInfos();
                    for (Map.Entry<String, PageInfo> entry : ReportPageConfig.pageInfos.entrySet()) {
                        PageInfo pageInfo = entry.getValue();
                        if (pageInfo.getVersion().startsWith(reportHelper.getMid())) {
                            reportHelper.setFromPageKey(entry.getKey());
                            break;
                        }
                    }
                } else {
                    reportHelper.setFromPageKey(reportHelper.getPageKey());
                }

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("report", reportHelper);
                // The refresh flag is sent once and reset, so the next finishing page does not
                // repeat it.
                if (GameConfigHelper.enabledFlag) {
                    extras.putBoolean("strategyRefresh", GameConfigHelper.enabledFlag);
                    GameConfigHelper.enabledFlag = false;
                }
                // The notify list is added only when it is non-empty.
                ArrayList<JavaScriptParams.NotifyInfo> notifyList = JavaScriptParams.collectNotifyInfos((JavaScriptParams.NotifyInfo) null);
                if (!ListUtils.isListEmpty(notifyList)) {
                    extras.putParcelableArrayList("key_notify_list", notifyList);
                }
                extras.putString("sourceFrom", GameConfigHelper.defaultText);
                intent.putExtras(extras);
                // Result code 101 carries the report, optional refresh flag, notify list and
                // source.
                setResult(101, intent);
                reportHelper.clearInstance();
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when finishing, so a page merely sent to the background keeps its content.
        if (webView != null && isFinishing()) {
            webView.loadUrl("");
        }
    }

    @Override
    protected void onDestroy() {

        if (jsBridge != null) {
            jsBridge.start();
        }

        if (webPresenter != null) {
            webPresenter.onDestroy();
        }
        if (webHelper != null) {
            webHelper.release();
        }
        // Clears the registration from onCreate and the static game list that readIntentExtras
        // filled.
        GameSwitchManager.getInstance().unregisterActivity(this);
        JavaScriptParams.clearUpdateGameList();

        super.onDestroy();
        WebViewReporter.onPageDestroy("GameWebActivity");
    }

    private boolean isFullscreenEnabled() {
        return false;
    }

    private void showWarningSnackbar(View view, Uri url) {
        if (view == null) {
            return;
        }
        // The warning shows only when neither the original URL nor the new one is a trusted host.
        if (!WebProxy.isTrustedHost(initialUri) && !WebProxy.isTrustedHost(url)) {
            // When the app secret equals "android_i", the warning also needs the remote switch to
            // be on.
            if ("android_i".equals(BiliConfig.getAppSecret()) && !GameConfigHelper.isInternationalRemoteOpen(this)) {
                return;
            }
            String confirm1 = GameWebActivity.this.getString(R.string.biligame_webview_warning1);
            String confirm2 = GameWebActivity.this.getString(R.string.biligame_webview_warning2);
            // Message is warning1 + "(" + host + ")" + warning2, shown for 6000 ms.
            warningSnackbar = Snackbar.make(view, confirm1 + "(" + url.getHost() + ")" + confirm2, 6000)
                    .setAction(getString(R.string.biligame_webview_warning_confirm), v -> {
                        if (warningSnackbar != null) {
                            warningSnackbar.dismiss();
                            warningSnackbar = null;
                        }
                    });
            //noinspection ConstantConditions
            TextView textView = (TextView) warningSnackbar.getView().findViewById(R.id.snackbar_text);
            // Up to four lines, so a long host name still fits.
            textView.setMaxLines(4);
            warningSnackbar.show();
        }
    }

    private class WebChromeClientImpl extends WebViewHelper.BaseChromeClient {

        private WebChromeClientImpl(@NonNull WebViewHelper webHelper) {
            super(webHelper);
        }

        /**
         * Empty because the toolbar is hidden and no title is shown.
         */
        @Override
        public void onReceivedTitle(BiliWebView webView, String title) {
        }

        @Override
        protected void handleIntent(Intent intent) {
            // Request code 255 is what onActivityResult routes back to chromeClient.
            GameWebActivity.this.startActivityForResult(intent, 255);
        }

        @Override
        protected void handleUri(Uri uri) {
            showWarningSnackbar(contentFrame, uri);
        }
    }

    private class UrlWebViewClient extends WebViewHelper.BaseWebViewClient {

        /**
         * Page URLs carrying __clear_history__=1 reset WebView history once they finish loading.
         */
        private final String clearHistoryKey = "__clear_history__";
        private final String clearHistoryValue = "1";

        private UrlWebViewClient(@NonNull WebViewHelper webHelper) {
            super(webHelper);
        }

        @CallSuper
        @Override
        public void onPageStartedWithFavicon(BiliWebView webView, String url, Bitmap favicon) {
            super.onPageStartedWithFavicon(webView, url, favicon);
        }

        @CallSuper
        @Override
        public void onPageFinished(BiliWebView webView, String url) {
            super.onPageFinished(webView, url);
            // Subclass hook runs before the history check.
            GameWebActivity.this.onPageFinished(webView, url);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // isHierarchical guards getQueryParameter, which throws on opaque URIs such as
                // mailto:; for "?__clear_history__=1" history is cleared, so back then leaves the
                // activity.
                if (uri.isHierarchical() && TextUtils.equals(uri.getQueryParameter(clearHistoryKey), clearHistoryValue)) {
                    webView.clearHistory();
                }
            }
        }

        @Override
        protected void onLoadUri(Uri uri) {
            showWarningSnackbar(contentFrame, uri);
        }

        @Override
        protected boolean interceptUrl(BiliWebView webView, String url) {
            // Every intercepted URL gets url_from_h5=1 before routing, including the one passed to
            // shouldOverrideUrl.
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("url_from_h5", "1");
            Uri uri = builder.build();
            String scheme = uri.getScheme();

            if (!TextUtils.isEmpty(scheme)) {
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    // Web links are routed only to native pages.
                    RouteRequest request = new RouteRequest.Builder(uri)
                            .setRuntimes(Arrays.asList(com.bilibili.lib.blrouter.Runtime.NATIVE)).build();
                    if (Router.INSTANCE.route(request, webView.getContext()).isSuccess()) {
                        // No original URL means no page has loaded yet, so the activity closes
                        // instead of leaving an empty WebView behind the native page.
                        if (webView.getOriginalUrl() == null) {
                            GameWebActivity.this.finish();
                        }
                        return true;
                    } else {
                        // Unrouted web links go to the subclass hook; the default false lets the
                        // WebView load them.
                        return GameWebActivity.this.shouldOverrideUrl(webView, uri);
                    }
                } else {
                    // Other schemes use any runtime; false on a failed route hands the URL back to
                    // the WebView.
                    RouteRequest request = new RouteRequest.Builder(uri).build();
                    return Router.INSTANCE.route(request, webView.getContext()).isSuccess();
                }
            }
            // A URL without a scheme is never intercepted.
            return false;
        }
    }

    /**
     * Called before the URL is read in both onCreate and openUri.
     */
    protected void onPrepareLoad() {
    }

    @Nullable
    protected Map<String, JsBridgeModuleFactoryV2> getCustomJsHandlers() {
        return null;
    }

    /**
     * Subclasses that override must call super to keep the "ui", "teenagers" and "game" handlers.
     */
    @CallSuper
    @NonNull
    protected Map<String, JsBridgeModuleFactoryV2> getDefaultJsHandlers() {
        Map<String, JsBridgeModuleFactoryV2> jsHandlers = new HashMap<>(16);
        jsHandlers.put("ui", new LegacyUiJsHandler.LegacyUiHandlerFactory(new WeakWebActivityListener(this)));
        jsHandlers.put("teenagers", new TeenagerJsBridgeHandler.TeenagerJsBridgeHandlerFactory());
        jsHandlers.put("game", new GameCallHandler.GameCallHandlerFactory(this));
        return jsHandlers;
    }

    @Override
    public JSONObject getExtraInfoContainerInfo() {
        // Gives the page the build number, device id and status bar height, the last being needed
        // because content draws under the bar.
        JSONObject extraObj = new JSONObject();
        extraObj.put("build", Integer.valueOf(BiliConfig.getBuildNumber()));
        extraObj.put("deviceId", DeviceIdentifier.getDeviceId(getApplication()));
        extraObj.put("statusBarHeight", Integer.valueOf(StatusBarHelper.getStatusBarHeight((Context) this)));
        return extraObj;
    }

    @Override
    public void openUri(Uri uri, boolean fromBack) {
        BLog.i("GameWebActivity", "load new uri: " + uri);
        try {
            // Replaces the intent so getIntent and onPrepareLoad see the new URI; currentUri is
            // read after the hook in case it changed the data.
            setIntent(new Intent(Intent.ACTION_VIEW, uri));
            onPrepareLoad();
            initialUri = uri;
            currentUri = getIntent().getData();
            // Presenter state is reset before the new page loads.
            webPresenter.reset();
            webView.loadUrl(currentUri.toString());
            dismiss();
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void invokeCallback(Object... args) {
        if (jsBridge != null) {
            // Forwards page events to the legacy bridge; nothing happens when it was not created.
            jsBridge.notifyEvent(args);
        }
    }

    @Override
    public void dismiss() {
    }

    protected void onPageFinished(BiliWebView webView, String url) {
    }

    /**
     * Default false lets the WebView load web links the router could not handle.
     */
    protected boolean shouldOverrideUrl(BiliWebView webView, Uri uri) {
        return false;
    }

    @Override
    public ReportHelper getReportHelper() {
        return reportHelper;
    }

    public void setFullscreen(boolean fullscreen) {
        // runOnUiThread makes it callable from any thread; window flags change only while the
        // activity is not finishing.
        runOnUiThread(() -> {
            if (getWindow() != null && !isFinishing()) {
                if (fullscreen) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    @Override
    public void handleMessage(PvInfo params) {
        // Forwards page-view info to the shared container event dispatcher.
        WebContainerHelper.dispatchEvent(this, params);
    }
}
