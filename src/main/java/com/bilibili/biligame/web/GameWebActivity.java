/*
 * Hosts a game-center web page in a WebView with a toolbar, progress bar, error overlay and an
 * unknown-host warning snackbar. onCreate resolves the target URI, falling back to a "url" extra,
 * reads report and game-list extras, then inflates the layout, where onCreateView swaps in a
 * HybridWebView. configWebView then sets up the settings, JS bridge and clients before the first
 * load. The web helper built there must exist before loadNewUri, onActivityResult and onDestroy
 * use it. Client callbacks share the flags warningShown, errorPending and clearHistoryOnLoad, and
 * GameWebHost calls back into hideTopBar, loadNewUri and dismissWarningSnackbar.
 */
package com.bilibili.biligame.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.AccessibilityStateFixer;
import app.player.AppResources6;
import app.player.DefaultUserAgent;
import app.player.ExceptionLogger;
import app.player.FreeDataController;
import app.player.NetworkMonitor;
import app.player.ResourceIds16;
import app.player.StatusBarUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.HybridInterceptor;
import com.bilibili.app.comm.hybrid.HybridWebView;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.LoadTipsView;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;
import com.bilibili.lib.ui.webview2.BaseWebView;
import com.bilibili.lib.ui.webview2.BaseWebViewClient;
import com.bilibili.lib.ui.webview2.WebJsHelper;
import com.bilibili.lib.ui.webview2.WebProxy;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import java.util.Arrays;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class GameWebActivity extends BaseToolbarActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_FILE_CHOOSER = 255;
    /**
     * Appended to the WebView's own user agent in configWebView rather than used as a full user
     * agent.
     */
    private static final String BILI_USERAGENT = " BiliApp/19";

    protected ProgressBar progressBar;
    protected WebView webView;
    protected WebProxy webHelper;
    protected ReportHelper reportHelper;

    private GameJavaScriptBridge jsBridge;
    private BaseImgChooserChromeClient chromeClient;
    /**
     * The URI the page was opened with, or last passed to loadNewUri; it decides host trust for
     * DOM storage and the warning, and is handed to the hybrid interceptor. currentUri is what
     * actually gets loaded and reloaded.
     */
    private Uri initialUri;
    private Uri currentUri;

    /**
     * Set by loadNewUri and consumed once in onPageFinished, so history is cleared after the new
     * page finishes loading rather than before it starts.
     */
    private boolean clearHistoryOnLoad;
    /**
     * Once hideTopBar runs this stays true, and it stops the chrome client and back navigation
     * from writing titles into the hidden toolbar.
     */
    private boolean toolbarHidden;
    /**
     * Guards the host warning so it is shown at most once per activity, whichever of progress
     * reaching 100 or onPageFinished comes first.
     */
    private boolean warningShown = false;

    private View contentFrame;
    private Snackbar warningSnackbar;

    private View errorView;
    /**
     * Only measured on KitKat and later; otherwise it stays 0, and the insets margin and the error
     * back-button offset then add nothing.
     */
    private int statusBarHeight;
    /**
     * Set when the error overlay loads about:blank over a real page; the next history update
     * clears history and resets it, so back cannot return to the failed page.
     */
    private boolean errorPending;
    private boolean fromNative;
    private boolean reportEnabled = true;
    private boolean historyEnabled = true;
    private boolean cacheEnabled = true;

    /**
     * Posted 250 ms after the error view's retry tap, and removed in onDestroy so it cannot run
     * after teardown.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reporting failures are swallowed so they never stop the page from opening.
        try {
            WebViewReporter.onPageCreate("GameWebActivity");
        } catch (Throwable t) {
            //ignore
        }
        super.onCreate(savedInstanceState);
        // Runs before the data is read, because it copies a "url" extra into the intent data when
        // the intent has no data.
        ensureIntentData();
        initialUri = getIntent().getData();
        isCustomLoadEnabled();
        Uri uri = getIntent().getData();
        // With neither intent data nor a usable "url" extra there is nothing to load, so the
        // activity closes.
        if (uri == null) {
            BLog.w("GameWebActivity", "Intent data is null!!!");
            finish();
            return;
        }
        if (uri != initialUri) {
            BLog.ifmt("GameWebActivity", "Change url %s to %s", initialUri, uri);
        }
        currentUri = uri;
        // Needs currentUri to be set, because the report URL and page code are derived from it.
        handleIntentExtras();
        // Inflation goes through onCreateView, which creates the WebView; initialUri is already
        // set at this point, as the hybrid interceptor takes it.
        setContentView(AppResources6.Layouts.biligame_activity_web);
        initViews();
        // configWebView works on the webView found by initViews, so this order matters.
        configWebView();

        // A fromNative=1 query parameter marks a page opened from native code, which goes through
        // reloadPage and its connectivity check instead of a direct load.
        fromNative = TextUtils.equals(uri.getQueryParameter("fromNative"), "1");
        // fromNative 说明此页面是原生调用，可以reload。
        if (fromNative) {
            reloadPage();
        } else {
            webView.loadUrl(currentUri.toString());
        }
        // Paired with unregisterActivity in onDestroy.
        GameSwitchManager.getInstance().registerActivity(this);
    }

    @Override
    protected void ensureToolbar() {
        // If the base toolbar setup throws, this reuses an existing view with the top-bar id or
        // inflates a common toolbar into the content root, then installs it as the action bar; a
        // second failure is only logged.
        try {
            super.ensureToolbar();
        } catch (Throwable t1) {
            try {
                if (mToolbar == null) {
                    View v = findViewById(ResourceIds16.Ids.nav_top_bar);
                    if (v == null) {
                        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                        mToolbar = (Toolbar) getLayoutInflater().inflate(AppResources6.Layouts.biligame_layout_toolbar_common, contentView, false);
                        contentView.addView(mToolbar);
                        mToolbar.setId(ResourceIds16.Ids.nav_top_bar);
                    } else {
                        mToolbar = (Toolbar) v;
                    }
                    mToolbar.setContentInsetsAbsolute(0, 0);
                    setSupportActionBar(mToolbar);
                }
            } catch (Throwable t2) {
                ExceptionLogger.logError("", t2);
            }
        }
    }

    /**
     * A "report" parcelable takes precedence; otherwise a ReportHelper is built from the
     * sourceFrom id with action type 2. For non-H5 pages the page code comes from a substring of
     * the URL: one containing "detail" is tagged as detail, else one containing "topic" as topic,
     * and any other URL gets no page code here.
     */
    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            reportHelper = intent.getParcelableExtra("report");
            String appid = intent.getStringExtra("sourceFrom");
            if (!TextUtils.isEmpty(appid)) {
                // Static shared state: a missing or empty sourceFrom resets it to the empty
                // string, so a previous page's value does not carry over.
                GameConfigHelper.defaultText = appid;
            } else {
                GameConfigHelper.defaultText = "";
            }
            String tmp = intent.getStringExtra("shortcutIconUrl");
            if (!TextUtils.isEmpty(tmp)) {
                GameHelper.INSTANCE.setShortcutName(tmp);
            }
            JavaScriptParams.readUpdateGameList(intent);
            boolean isH5 = intent.getBooleanExtra("isH5", false);
            if (reportHelper == null) {
                reportHelper = ReportHelper.getInstance(this).setAppId(appid).setActionType("2");
            }
            if (!isH5) {
                reportHelper.setUrl(currentUri.toString());
                if (currentUri.toString().contains("detail")) {
                    reportHelper.setMid("555.4.0.0").setPageCode("detail");
                } else if (currentUri.toString().contains("topic")) {
                    reportHelper.setMid("555.27.0.0").setPageCode("topic");
                }

                BLog.d("GameWebActivity", "ReportHelper " + currentUri.toString());
            }
        }
    }

    private void ensureIntentData() {
        if (getIntent() == null) {
            finish();
        } else if (getIntent().getData() == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                getIntent().setData(Uri.parse(url));
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(AppResources6.IdRes2.progress_horizontal);
        webView = (WebView) findViewById(AppResources6.IdRes2.webview);
        contentFrame = findViewById(AppResources6.IdRes2.content_frame);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the status bar is made transparent so content can draw beneath
            // it; statusBarHeight is what later pushes views below it.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        prepareWindow();
    }

    @Nullable
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Intercepts inflation of a tag named exactly "WebView", so the layout's WebView becomes
        // the game web view instead of a plain one.
        if ("WebView".equals(name)) {
            return createWebView(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    protected WebView createWebView(Context context, AttributeSet attrs) {
        // isNativeWebEnabled returns true, so the HybridWebView path is taken and BaseWebView is
        // not reached.
        if (isNativeWebEnabled()) {
            return createGameWebView(context, attrs);
        }
        return new BaseWebView(context, attrs);
    }

    protected WebView createGameWebView(Context context, AttributeSet attrs) {
        HybridWebView webView = new HybridWebView(context, attrs);
        // The interceptor takes initialUri, which onCreate sets before the layout is inflated.
        HybridInterceptor interceptor = new HybridInterceptor(context, initialUri, null, true);
        webView.setInterceptor(interceptor);
        return webView;
    }

    /**
     * Reached through GameWebHost. It replaces the activity intent with a VIEW intent for the uri
     * so later reads of the intent see the new page, then loads it in the same WebView and records
     * whether history is cleared once it finishes. fromNative is reset so this page is no longer
     * treated as natively opened.
     */
    void loadNewUri(@NonNull Uri uri, boolean clearHistoryOnLoad) {
        BLog.i("GameWebActivity", "load new uri: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        setIntent(intent);
        isCustomLoadEnabled();
        initialUri = uri;
        currentUri = getIntent().getData();

        this.clearHistoryOnLoad = clearHistoryOnLoad;
        webHelper.onResume();
        webView.loadUrl(currentUri.toString());
        fromNative = false;
    }

    void hideTopBar() {
        // The view changes are posted to the UI thread, so callers on other threads can use this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing to hide if the toolbar or content frame was never set up.
                if (mToolbar == null || contentFrame == null) {
                    return;
                }

                Window window = getWindow();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
                toolbarHidden = true;
                mToolbar.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle((CharSequence) null);
                }
                // On Lollipop and later the window draws its own system bar backgrounds once the
                // toolbar is gone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                // Zeroing the margin also removes the statusBarHeight added in applyWindowInsets,
                // so the page fills the space the toolbar used.
                lp.topMargin = 0;
                contentFrame.requestLayout();
            }
        });
    }

    void dismissWarningSnackbar() {
        // Only dismisses a snackbar that is still showing or queued; the reference is cleared so
        // later calls do nothing.
        if (warningSnackbar != null && warningSnackbar.isShownOrQueued()) {
            warningSnackbar.dismiss();
            warningSnackbar = null;
        }
    }

    /**
     * On KitKat and later the status bar is made translucent, the toolbar gets status bar padding,
     * and the content frame's top margin grows by statusBarHeight. The margin is added with +=, so
     * each call shifts the content further down.
     */
    @Override
    protected void applyWindowInsets() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtils.applyStatusBarPadding(this, mToolbar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
        lp.topMargin += statusBarHeight;
        contentFrame.requestLayout();
    }

    @Override
    public void onClick(View v) {

    }

    // 加载重试
    private void reloadPage() {
        // When offline, shows the no-network overlay. When online, reloads if the WebView already
        // shows currentUri, otherwise loads it; after the error overlay switched the WebView to
        // about:blank the URLs differ, so a fresh load happens.
        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            if (TextUtils.equals(currentUri.toString(), webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(currentUri.toString());
            }
        } else {
            showErrorView(currentUri.toString(), AppResources6.Strings.biligame_web_network_none);
        }
    }

    private void showErrorView(String url, @StringRes int tipResId) {
        // The WebView is blanked only if it has a URL, and errorPending makes the next history
        // update clear history once about:blank lands.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            errorPending = true;
            webView.loadUrl("about:blank");
        }
        LoadTipsView loadTipsView;
        // The overlay is inflated from its stub on first use, with retry and back wired once;
        // later calls only make it visible again.
        if (errorView == null) {
            errorView = ((ViewStub) findViewById(AppResources6.IdRes2.viewstub_error_tip)).inflate();
            loadTipsView = (LoadTipsView) errorView.findViewById(AppResources6.IdRes2.load_tips);
            loadTipsView.setBackgroundColor(Color.TRANSPARENT);
            loadTipsView.setOnRetryListener(() -> {
                hideErrorView();
                // Retry hides the overlay and reloads after a 250 ms delay rather than at once.
                errorView.postDelayed(reloadRunnable, 250);
            });
            View backView = errorView.findViewById(AppResources6.IdRes2.iv_back);
            ViewGroup.LayoutParams params = backView.getLayoutParams();
            if (params != null && (params instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = statusBarHeight;
                backView.setLayoutParams(params);
            }
            backView.setOnClickListener(v -> finish());
        } else {
            errorView.setVisibility(View.VISIBLE);
            loadTipsView = (LoadTipsView) errorView.findViewById(AppResources6.IdRes2.load_tips);
        }
        loadTipsView.showErrorMessage(tipResId);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable hook; this class returns false, and onCreate and loadNewUri call it without
     * using the result.
     */
    protected boolean isCustomLoadEnabled() {
        return false;
    }

    protected void configWebView() {
        AccessibilityStateFixer.resetAccessibilityState(this);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // File access is disabled; zoom is allowed but only by gesture, since the on-screen
        // controls are hidden.
        settings.setAllowFileAccess(false);

        String ua = settings.getUserAgentString();
        if (TextUtils.isEmpty(ua)) {
            ua = DefaultUserAgent.USER_AGENT;
        }
        // For example, a WebView user agent "Mozilla/5.0 ..." becomes "Mozilla/5.0 ...
        // BiliApp/19"; an empty one falls back to the default user agent first.
        settings.setUserAgentString(ua + BILI_USERAGENT);

        // allow dom storage and database for trusted host
        if (WebProxy.isTrustedHost(initialUri)) {
            settings.setDomStorageEnabled(true);

            settings.setDatabaseEnabled(true);
            // The database path only needs to be set on releases before KitKat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setDatabasePath(getFilesDir().getPath() + "/databases/");
            }
        }
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Built after the settings, so the helper, JS bridge and share host see the configured
        // WebView.
        webHelper = buildWebHelper();
        WebProxy.enableThirdPartyCookies(webView);
        chromeClient = createChromeClient();
        webView.setWebChromeClient(chromeClient);
        // When the free-data scene is usable for a logged-in user, the controller binds the
        // WebView together with our client; otherwise our client is set directly.
        if (FreeDataController.getInstance().isLoggedIn() && FreeDataController.getInstance().canUseScene(this,
                "web-game-center")) {
            WebViewClient webViewClient = createWebViewClient();
            FreeDataController.getInstance().bindWebView("web-game-center", true, webView,
                    webViewClient);
        } else {
            webView.setWebViewClient(createWebViewClient());
        }

        // Drops these platform-added JavaScript interface names so page script cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Assembles the WebProxy: the game JS bridge as its extension, any subclass-supplied (object,
     * name) bridge args, the current URI, a GameWebHost as share handler, and the "ui" navigation
     * method handler.
     */
    private WebProxy buildWebHelper() {
        WebProxy.WebProxyBuilder builder = new WebProxy.WebProxyBuilder(this, webView);
        builder.setExtension(createJsBridge());

        List<Pair<Object, String>> extras = getExtraJsInterfaces();
        if (extras != null) {
            for (Pair<Object, String> extra : extras) {
                builder.addBridgeArg(extra.first, extra.second);
            }
        }
        builder.setUri(currentUri);
        builder.setShareHandler(new GameWebHost(this));
        builder.addHandler("ui", WebJsHelper.JsNavigationMethod.class);
        return builder.build();
    }

    @NonNull
    protected GameJavaScriptBridge createJsBridge() {
        // The reference is kept in jsBridge as well as returned to the builder.
        jsBridge = new GameJavaScriptBridge();
        return jsBridge;
    }

    @Nullable
    protected List<Pair<Object, String>> getExtraJsInterfaces() {
        return null;
    }

    private BaseImgChooserChromeClient createChromeClient() {
        return new BaseImgChooserChromeClient() {

            @Override
            protected boolean onShowFileChooser(Intent intent) {
                // Returns false when no activity can handle the chooser intent, telling the base
                // client the chooser did not open.
                try {
                    startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }

            @NonNull
            @Override
            protected Context getContext() {
                return GameWebActivity.this.getApplicationContext();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles are only written while the toolbar is visible.
                if (!toolbarHidden) {
                    getSupportActionBar().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                // At 100% progress the warning may fire before onPageFinished; warningShown
                // ensures only one of the two paths shows it, and only when the WebView reports a
                // URL.
                if (newProgress == 100 && !warningShown) {
                    String url = view.getUrl();
                    if (url != null) {
                        warningShown = true;
                        showWarningSnackbar(contentFrame, Uri.parse(url));
                    }
                }
            }
        };
    }

    private static boolean isNativeWebEnabled() {
        return true;
    }

    private WebViewClient createWebViewClient() {
        return new BaseWebViewClient() {
            @Override
            protected boolean handleUrl(WebView view, String url) {
                Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("url_from_h5", "1").build();
                RouteRequest request = new RouteRequest.Builder(uri)
                        .setRuntimes(Arrays.asList(com.bilibili.lib.blrouter.Runtime.NATIVE)).build();
                if (Router.INSTANCE.route(request, GameWebActivity.this).isSuccess()) {
                    if (view.getOriginalUrl() == null) {
                        finish();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                onPageStartHook(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Clears history only after the page loaded by loadNewUri finishes, so back cannot
                // return to pages from before it.
                if (clearHistoryOnLoad) {
                    view.clearHistory();
                    clearHistoryOnLoad = false;
                }

                if (!warningShown) {
                    warningShown = true;
                    showWarningSnackbar(contentFrame, Uri.parse(url));
                }
                onPageFinishHook(view, url);
                // Ends the "ShowTime" performance measurement when a page finishes.
                if (reportHelper != null) {
                    reportHelper.endPerformance("ShowTime", null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hands the failure to onPageLoadError, which shows the error overlay.
                onPageLoadError(view, errorCode, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    // Exceptions from the base SSL handling are logged and swallowed.
                    super.onReceivedSslError(view, handler, error);
                } catch (Throwable t) {
                    ExceptionLogger.logError("GameWebActivity", "", t);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // 错误页加载 about:blank 后清除历史
                if (errorPending) {
                    BLog.e("GameWebActivity", "doUpdateVisitedHistory url = " + url + " isReload = " + isReload);
                    view.clearHistory();
                    errorPending = false;
                }
            }
        };
    }

    private void showWarningSnackbar(View contentView, Uri currentUri) {
        // Skips when the opening host or the current host is trusted, or when the app secret is
        // "android_i" and the international remote switch is off.
        if (contentView == null || WebProxy.isTrustedHost(initialUri) || WebProxy.isTrustedHost(currentUri)
                || ("android_i".equals(BiliConfig.getAppSecret()) && !GameConfigHelper.isInternationalRemoteOpen(this))) {
            return;
        }

        String warningStr1 = getString(AppResources6.Strings.biligame_webview_warning1);
        String warningStr2 = getString(AppResources6.Strings.biligame_webview_warning2);
        // Shows the current host between two warning strings, for example "w1(example.com)w2", for
        // 6000 ms, with a confirm action that dismisses it.
        warningSnackbar =
                Snackbar.make(contentView, String.format("%s(%s)%s", warningStr1, currentUri.getHost(), warningStr2),
                        6000)
                        .setAction(getString(AppResources6.Strings.biligame_webview_warning_confirm), v -> {
                            if (warningSnackbar != null) {
                                warningSnackbar.dismiss();
                                warningSnackbar = null;
                            }
                        });
        TextView textView =
                (TextView) warningSnackbar.getView().findViewById(AppResources6.IdRes2.snackbar_text);
        // Allows up to four lines so the host name and the warning text are not cut off.
        textView.setMaxLines(4);
        warningSnackbar.show();
    }

    /**
     * Subclass hook, called after the base onPageStarted and after the progress bar is shown.
     */
    protected void onPageStartHook(WebView view, String url) {

    }

    protected void onPageFinishHook(WebView view, String url) {
        BLog.e("GameWebActivity", "onPageLoadFinish " + url);
    }

    /**
     * Shows the generic network-error overlay; subclasses can override this.
     */
    protected void onPageLoadError(WebView view, int errorCode, String url) {
        BLog.e("GameWebActivity", "onPageLoadError" + "errorCode = " + errorCode + " url = " + url);
        showErrorView(url, AppResources6.Strings.biligame_web_network_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // webHelper sees every result first; only results it does not handle reach the base class.
        if (!webHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: the web helper may consume it (an exception also consumes it),
        // then WebView history, then the default behaviour.
        try {
            if (webHelper != null && webHelper.onBackPressed()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // 如果 WebView backstack 中有可回退的页面，则尝试回退
        if (webView != null && webView.canGoBack()) {
            if (reportHelper != null) {
                reportHelper.setModule("track-back").setGaData("1560101").reportClick();
            }

            webView.goBack();
            // goBack completes later, so the title is read from the WebView after one second; this
            // is skipped if the toolbar is hidden or the WebView has been destroyed.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!toolbarHidden && webView != null) {
                        String title = webView.getTitle();
                        getSupportActionBar().setTitle(title);
                    }
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the activity is finishing is an empty URL loaded into the WebView.
        if (isFinishing()) {
            webView.loadUrl("");
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the helper, cancels a pending retry reload, clears the static game list,
        // then detaches and destroys the WebView and nulls it so delayed title callbacks skip it.
        // Exceptions are logged so that unregistering and base cleanup still run.
        try {
            webHelper.onDestroy();
            if (errorView != null) {
                errorView.removeCallbacks(reloadRunnable);
            }
            JavaScriptParams.clearUpdateGameList();

            if (webView != null) {
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            BLog.e("GameWebActivity", "onDestroy", e);
        }
        GameSwitchManager.getInstance().unregisterActivity(this);
        super.onDestroy();
        WebViewReporter.onPageDestroy("GameWebActivity");
    }
}
