/*
 * Hosts a WebView article editor: onCreate takes the page URL from the intent data or its "url"
 * extra, or falls back to a default address. It then builds the toolbar and draft button,
 * configures the WebView with its JavaScript bridges and clients, and loads the page. WebView
 * callbacks drive the progress bar, the title, a one-time unknown-host warning and an error list;
 * the errors are reported and cleared in onPause. Layout changes are turned into keyboard
 * open/close events that are passed to the page as a JSON callback. The toolbar and fullscreen
 * methods post their work with runOnUiThread, so callers need not be on the UI thread. The draft
 * count is fetched on each resume and comes back through onDraftCountLoaded.
 */
package com.bilibili.column.ui.upper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ColumnRouter;
import app.player.ColumnResources;
import app.player.DefaultUserAgent;
import app.player.ErrorReporter2;
import app.player.JsBridge;
import app.player.PageTrackUtils;
import app.player.ProcessUtils;
import app.player.StatusBarUtils;
import app.player.TrackablePage;
import app.player.WebProxy;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.column.base.UrlConstants;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.SentinelManager;
import com.bilibili.column.ui.base.monitor.PageMonitorActivity;
import com.bilibili.column.web.ArticleEditJsBridge;
import com.bilibili.column.web.ColumnEditJsHandler;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient;
import com.bilibili.lib.ui.webview2.BaseWebView;
import com.bilibili.lib.ui.webview2.BaseWebViewClient;
import com.bilibili.lib.ui.webview2.WebViewReporter;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebErrorMaps;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebViewError;
import com.bilibili.opd.app.sentinel.SentinelClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * Acts as its own draft-count callback, registered with the presenter in onCreate.
 */
public class ColumnArticleEditActivity extends PageMonitorActivity implements TrackablePage, ArticleDraftApi.DraftCountCallback {
    private static final String TAG = "ColumnArticleEditActivity";
    /**
     * A one-element attribute array: bindViews reads index 0 of it to get the toolbar height in
     * pixels.
     */
    private static final int[] navigationTopBarAttrs = new int[]{ColumnResources.attr.navigationTopBarSize};
    protected ProgressBar progressBar;
    protected WebView webView;
    private TextView draftTextView;
    private DraftCountPresenter draftCountLoader;
    protected WebProxy webBridge;
    /**
     * Set when a draft URL comes back from the draft list; doUpdateVisitedHistory consumes it on
     * the next history update.
     */
    private boolean needsHistoryClear;
    /**
     * Set by loadNewUri; onPageFinished consumes it, clearing the history once the new page has
     * finished.
     */
    private boolean clearHistoryOnFinish;
    private ArticleEditJsBridge webConfig;
    /**
     * Holds SslError, WebResourceError and ConsoleMessage objects from the clients;
     * reportWebErrors drains it on pause.
     */
    private List errors = new ArrayList();
    /**
     * Limits the host warning to one showing per activity instance. The check is shared by
     * onPageFinished and by onProgressChanged at 100%.
     */
    private boolean warningShown = false;
    private View contentFrame;
    /**
     * toolbarHeight plus statusBarHeight is the top margin that the content frame gets while the
     * toolbar is shown.
     */
    private int toolbarHeight;
    private int statusBarHeight;
    /**
     * While true, page titles are not copied into the action bar.
     */
    private boolean isFullscreen;
    private Snackbar warningSnackbar;
    private BaseImgChooserChromeClient chromeClient;
    private JsBridge jsBridgeManager;
    /**
     * initialUri drives the host whitelist checks; loadedUri is the address actually loaded and is
     * used as the error-report key.
     */
    private Uri initialUri;
    private Uri loadedUri;
    private ColumnArticleEditActivity.KeyboardListener keyboardListener;
    /**
     * The keyboard state last reported to the listener, so that only changes are reported.
     */
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Copies the "url" query parameter of the given URI into an extra; parseUrlFromExtras turns it
     * back into intent data. If the parameter is absent, the extra is null and onCreate falls back
     * to the default page.
     */
    public static Intent createIntent(Context context, Uri data) {
        Intent intent = new Intent(context, ColumnArticleEditActivity.class);
        String uri = data.getQueryParameter("url");
        intent.putExtra("url", uri);
        return intent;
    }

    /**
     * Ignores null, so a listener already set is kept in that case.
     */
    public void getDetector(ColumnArticleEditActivity.KeyboardListener keyboardListener) {
        if (keyboardListener != null) {
            this.keyboardListener = keyboardListener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the reporter sees the page creation before any
        // base-class setup runs.
        WebViewReporter.onPageCreate(TAG);
        super.onCreate(savedInstanceState);
        //通过schema启动处理url参数
        this.parseUrlFromExtras();
        // The fallback below runs only when the intent has neither data nor a non-empty "url"
        // extra.
        this.initialUri = this.getIntent().getData();
        Uri uri = this.getIntent().getData();
        if (uri == null) {
            BLog.w(TAG, "default uri=https://member.example/article-text/mobile");
            uri = Uri.parse("https://member.example/article-text/mobile");
            this.initialUri = uri;
        }

        if (uri.equals(this.initialUri)) {
            BLog.ifmt(TAG, "Change url %s to %s", this.initialUri, uri);
        }

        // Both URIs must be set before setupWebView, because the whitelist check and
        // createJsBridge read them.
        this.loadedUri = uri;
        this.setContentView(ColumnResources.layout.bili_column_activity_web_article_edit);
        // The presenter calls back into onDraftCountLoaded; the first fetch happens in onResume.
        draftCountLoader = new DraftCountPresenter();
        draftCountLoader.set(this);
        // bindViews must run first: the toolbar, WebView setup and warning code all use the views
        // it looks up.
        this.bindViews();
        this.initStatusBar();
        this.initDraftButton();
        this.setupWebView();
        this.setupKeyboardListener();
        // The WebView is fully configured (settings, clients, bridges) before the first load, so
        // the first page's callbacks are seen.
        this.webView.loadUrl(this.loadedUri.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count is fetched again after returning from the draft list
        // or any other screen.
        updateAccountName();
    }

    private void initDraftButton() {
        draftTextView = findViewById(ColumnResources.id.tv_toolbar_draft);
        draftTextView.setVisibility(View.VISIBLE);
        draftTextView.setOnClickListener(v -> {
            // Results come back in onActivityResult under request code 254; if no intent resolves,
            // the click does nothing.
            Intent intent = ColumnRouter.resolveIntentWithFrom(this, UrlConstants.SchemeUrls.draftScheme, "1");
            if (intent != null) {
                this.startActivityForResult(intent, 254);
            }
        });
    }

    private void updateAccountName() {
        BiliAccount account = BiliAccount.getInstance(getApplicationContext());
        String accessToken = account.getAccessKey();
        draftCountLoader.loadDraftCount(accessToken);
    }

    @Override
    public void onDraftCountLoaded(int count) {
        if (draftTextView != null) {
            String draftInfo = "";
            if (count > 0) {
                String num = count > 99 ? 99 + "+" : String.valueOf(count);
                draftInfo = "(" + num + ")";
            }
            draftTextView.setText(getString(ColumnResources.string.column_edit_toolbar_draft) + draftInfo);
        }
    }

    private void setupKeyboardListener() {
        // Starts from "hidden", so the first layout with a small visible area reports an open
        // keyboard.
        this.keyboardVisible = false;
        //Get a reference for the root view of the layout for the activity
        final View decorView = getWindow().getDecorView();

        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Get the visible area in a rect
                Rect r = new Rect();
                // The visible display frame shrinks while the soft keyboard covers part of the
                // window.
                decorView.getWindowVisibleDisplayFrame(r);

                //Get the visible height
                int visiableHeight = r.bottom - r.top;
                //Get screen height:设备物理高度
                int screenHeight = ColumnUtils.getScreenHeight(ColumnArticleEditActivity.this);

                //键盘是否在弹出
                boolean keyboardIsUp = (double) visiableHeight / screenHeight < 0.8D;

                int statusBarHeight = 0;
                // Reads the platform's internal status_bar_height dimension by reflection. On any
                // exception the error is reported and the height stays 0.
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object obj = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = ColumnArticleEditActivity.this.getResources().getDimensionPixelSize(x);//px
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }

                //keyboardHeight:键盘弹出的高度 = 设备物理高度-键盘未弹出的高度-状态栏的高度
                int keyboardHeight = screenHeight - visiableHeight - statusBarHeight;
                // Fires only when the state flips, so repeated layouts with the keyboard still
                // open or still closed produce no event.
                if ((keyboardVisible && !keyboardIsUp) || (!keyboardVisible && keyboardIsUp)) {
                    keyboardVisible = keyboardIsUp;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardChanged(keyboardVisible, keyboardHeight);
                    }
                }
            }
        };
        // The same listener object is removed in onDestroy, which is why it is kept in a field.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // File URLs are kept away from page script; zoom works by gesture without the on-screen
        // zoom buttons.
        settings.setAllowFileAccess(false);
        // 注入ua
        String ua = settings.getUserAgentString();
        // Appends " BiliApp/" and the build number to the WebView's user agent, or to a default
        // agent string when the WebView reports an empty one.
        settings.setUserAgentString(new StringBuilder(TextUtils.isEmpty(ua) ? DefaultUserAgent.defaultUserAgent : ua).append(" BiliApp/").append(BiliConfig.getBuildNumber()).toString());
        // DOM storage and the web database are turned on only when the initial host passes the
        // whitelist. Before KitKat, the database path must be set explicitly.
        if (com.bilibili.column.helper.ColumnUtils.isWhitelistedHost(this.initialUri)) {
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                settings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
            }
        }

        CookieManager.getInstance().setAcceptCookie(true);
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // Turns off remote debugging of WebView contents on KitKat and later.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // createJsBridge reads webView and loadedUri and sets webConfig as a side effect, so it
        // must run after bindViews and after the URIs are set.
        this.webBridge = this.createJsBridge();
        // Registers the "article" handler namespace. Activity results for this bridge are sent
        // back under request code 20.
        this.jsBridgeManager = (new JsBridge.Builder(this.webView)).putHandler("article", new ColumnEditJsHandler.ColumnEditJsHandlerFactory(this, this.webView), false).build();
        // On Lollipop and later, accepts third-party cookies for this WebView.
        this.applyThirdPartyCookies(this.webView);
        this.chromeClient = this.createChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(this.createWebViewClient());
        this.applyThirdPartyCookies(this.webView);
        // Ensures no objects under these legacy interface names are left reachable from page
        // script.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        // Turns keyboard changes into a call to the page function "getKeyboardHeightByNative" with
        // {type: "open"|"close", height}. The height is converted from pixels to dp, so 740 px on
        // a 2.0-density screen becomes 370.
        this.getDetector(new ColumnArticleEditActivity.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isVisible, int keyboardHeight) {
                String type = "close";
                if (isVisible) {
                    type = "open";
                }

                JSONObject jo = new JSONObject();
                jo.put("type", type);
                jo.put("height", ColumnUtils.pxToDp(ColumnArticleEditActivity.this, keyboardHeight));
                WebProxy.callJsonCallback(ColumnArticleEditActivity.this.webView, new Object[]{"getKeyboardHeightByNative", jo});
            }
        });
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Intercepts the "WebView" tag during layout inflation, so the layout's webview id is
        // backed by the WebView that createWebView returns.
        return "WebView".equals(name) ? this.createWebView(context, attrs) : super.onCreateView(parent, name, context, attrs);
    }

    protected WebView createWebView(Context context, AttributeSet attrs) {
        // In a process whose name contains ":web", the overridable createBaseWebView is used;
        // otherwise a BaseWebView is built directly.
        return (WebView) (this.isWebProcess() ? this.createBaseWebView(context, attrs) : new BaseWebView(context, attrs));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 254 is the draft list, 255 the file chooser, 20 the JsBridge and 19 the
        // WebProxy. A draft result is loaded only when its scheme starts with "http", and the
        // history is cleared on the next history update. This branch does not call
        // super.onActivityResult.
        if (requestCode == 254 && data != null) {
            Uri uri = data.getData();
            if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith("http") && !TextUtils.isEmpty(uri.toString())) {
                this.loadedUri = uri;
                this.needsHistoryClear = true;
                this.webView.loadUrl(this.loadedUri.toString());
            }
        } else {
            // Every code other than 254 also falls through to super.onActivityResult, including
            // unknown codes and a 254 result with null data.
            if (requestCode == 255) {
                this.chromeClient.onReceiveFile(resultCode, data);
            } else if (requestCode == 20) {
                this.jsBridgeManager.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 19) {
                this.webBridge.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected WebView createBaseWebView(Context context, AttributeSet attrs) {
        return new BaseWebView(context, attrs);
    }

    private void bindViews() {
        this.progressBar = this.findViewById(ColumnResources.id.progress_horizontal);
        this.webView = this.findViewById(ColumnResources.id.webview);
        this.contentFrame = this.findViewById(ColumnResources.id.content_frame);
        // The typed array must be recycled after reading; a missing attribute gives a height of 0.
        TypedArray typedArray = this.obtainStyledAttributes(navigationTopBarAttrs);
        this.toolbarHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // Before KitKat, statusBarHeight stays 0, so the content margin then covers only the
            // toolbar.
            this.statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        }

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            // Makes the status bar fully transparent on Lollipop and later.
            this.getWindow().setStatusBarColor(0);
        }
    }

    private WebViewClient createWebViewClient() {
        return new BaseWebViewClient() {
            @Override
            protected boolean handleUrl(WebView view, String url) {
                // Reports no URL as handled by this override.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ColumnArticleEditActivity.this.progressBar.setVisibility(View.VISIBLE);
                ColumnArticleEditActivity.this.onPageStartedHook(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // A draft load sets this flag, so the history is dropped once and Back does not
                // return to the page shown before the draft was chosen.
                if (ColumnArticleEditActivity.this.needsHistoryClear) {
                    view.clearHistory();
                    ColumnArticleEditActivity.this.needsHistoryClear = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ColumnArticleEditActivity.this.progressBar.setVisibility(View.GONE);
                // Tags the progress bar as "page_rendered", while errors tag the WebView as
                // "page_error". These are view tags only; this class does not read them back.
                ColumnArticleEditActivity.this.progressBar.setTag("page_rendered");
                if (ColumnArticleEditActivity.this.clearHistoryOnFinish) {
                    view.clearHistory();
                    ColumnArticleEditActivity.this.clearHistoryOnFinish = false;
                }

                // The first finished page triggers the host warning, unless onProgressChanged
                // already showed it.
                if (!ColumnArticleEditActivity.this.warningShown) {
                    ColumnArticleEditActivity.this.warningShown = true;
                    ColumnArticleEditActivity.this.showLoadWarning(ColumnArticleEditActivity.this.contentFrame, Uri.parse(url));
                }

                ColumnArticleEditActivity.this.onPageLoadedHook(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ColumnArticleEditActivity.this.onLoadErrorHook(view, errorCode, failingUrl);
            }

            @Override
            @RequiresApi(api = VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures are recorded; failed subresources such as images or
                // scripts are not collected.
                if (request.isForMainFrame()) {
                    ColumnArticleEditActivity.this.errors.add(error);
                    ColumnArticleEditActivity.this.webView.setTag("page_error");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Every SSL error is recorded; how the handler proceeds or cancels is left to the
                // base client.
                ColumnArticleEditActivity.this.errors.add(error);
                ColumnArticleEditActivity.this.webView.setTag("page_error");
            }
        };
    }

    private void onPageStartedHook(WebView view, String url) {
    }

    private void onPageLoadedHook(WebView view, String url) {
    }

    private void onLoadErrorHook(WebView view, int errorCode, String url) {
    }

    private BaseImgChooserChromeClient createChromeClient() {
        return new BaseImgChooserChromeClient() {
            @Override
            protected boolean onShowFileChooser(Intent intent) {
                // Returns false when no activity can handle the chooser intent. The picked file
                // comes back under request code 255.
                boolean stared = false;

                try {
                    ColumnArticleEditActivity.this.startActivityForResult(intent, 255);
                    stared = true;
                } catch (ActivityNotFoundException e) {
                }

                return stared;
            }

            @Override
            @NonNull
            protected Context getContext() {
                return ColumnArticleEditActivity.this.getApplicationContext();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are applied only outside fullscreen mode, where the toolbar shows a
                // title.
                if (!ColumnArticleEditActivity.this.isFullscreen) {
                    ColumnArticleEditActivity.this.getSupportActionBar().setTitle(title);
                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ColumnArticleEditActivity.this.progressBar.setProgress(newProgress);
                // A second route to the one-time warning: whichever comes first, full progress or
                // page finish, shows it. A null current URL defers it.
                if (newProgress == 100 && !ColumnArticleEditActivity.this.warningShown) {
                    String url = view.getUrl();
                    if (url != null) {
                        ColumnArticleEditActivity.this.warningShown = true;
                        ColumnArticleEditActivity.this.showLoadWarning(ColumnArticleEditActivity.this.contentFrame, Uri.parse(url));
                    }
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only ERROR-level console messages are kept for reporting.
                if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    ColumnArticleEditActivity.this.errors.add(consoleMessage);
                }

                return super.onConsoleMessage(consoleMessage);
            }
        };
    }

    private WebProxy createJsBridge() {
        // The proxy is given the page-detection bridge, loadedUri as its initial URI and a
        // presenter for sharing.
        return (new WebProxy.ProxyBuilder(this, this.webView)).setBridge(this.getPageDetector2()).setInitialUri(this.loadedUri).setShareController(new ColumnArticleEditPresenter(this)).build();
    }

    @NonNull
    protected ArticleEditJsBridge getPageDetector2() {
        this.webConfig = new ArticleEditJsBridge();
        return this.webConfig;
    }

    private void parseUrlFromExtras() {
        // Only fills in the data when the intent has none; an empty or missing extra leaves it
        // null, so onCreate uses the default page.
        if (this.getIntent().getData() == null) {
            String uri = this.getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(uri)) {
                this.getIntent().setData(Uri.parse(uri));
            }
        }

    }

    private boolean isWebProcess() {
        String processName = ProcessUtils.getCurrentProcessName();
        // True only for a non-empty process name containing ":web".
        return !TextUtils.isEmpty(processName) && processName.contains(":web");
    }

    /**
     * Mode 0 shows the toolbar in the given color with the page title and offsets the content by
     * toolbar plus status bar height. Mode 1 makes the toolbar transparent over the content, with
     * a zero margin. Any other mode changes nothing but resets the margin to the full height, for
     * example 144 + 72 = 216 px.
     */
    void setToolbarMode(final int mode, @ColorInt final int color) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens until both the toolbar and the content frame exist.
                if (ColumnArticleEditActivity.this.mToolbar != null && ColumnArticleEditActivity.this.contentFrame != null) {
                    Window window = ColumnArticleEditActivity.this.getWindow();
                    MarginLayoutParams lp = (MarginLayoutParams) ColumnArticleEditActivity.this.contentFrame.getLayoutParams();
                    int topMargin = ColumnArticleEditActivity.this.toolbarHeight + ColumnArticleEditActivity.this.statusBarHeight;
                    if (mode == 0) {
                        ColumnArticleEditActivity.this.isFullscreen = false;
                        ColumnArticleEditActivity.this.mToolbar.setBackgroundColor(color);
                        ColumnArticleEditActivity.this.mToolbar.setVisibility(View.VISIBLE);
                        if (ColumnArticleEditActivity.this.getSupportActionBar() != null) {
                            ColumnArticleEditActivity.this.getSupportActionBar().setTitle(ColumnArticleEditActivity.this.webView.getTitle());
                        }

                        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                            // On Lollipop and later, clearing this flag returns the system bar
                            // background to the platform; mode 1 sets it so the content draws
                            // under the status bar.
                            window.clearFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        }
                    } else if (mode == 1) {
                        ColumnArticleEditActivity.this.isFullscreen = true;
                        ColumnArticleEditActivity.this.mToolbar.setBackgroundColor(Color.TRANSPARENT);
                        ColumnArticleEditActivity.this.mToolbar.setVisibility(View.VISIBLE);
                        if (ColumnArticleEditActivity.this.progressBar != null) {
                            ColumnArticleEditActivity.this.progressBar.setVisibility(View.GONE);
                        }

                        if (ColumnArticleEditActivity.this.getSupportActionBar() != null) {
                            ColumnArticleEditActivity.this.getSupportActionBar().setTitle((CharSequence) null);
                        }

                        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        }

                        topMargin = 0;
                    }

                    lp.topMargin = topMargin;
                    ColumnArticleEditActivity.this.contentFrame.requestLayout();
                }
            }
        });
    }

    /**
     * Removes the toolbar from the layout entirely, rather than making it transparent. The content
     * then starts at the top of the window and titles stop updating.
     */
    void hideToolbar() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ColumnArticleEditActivity.this.mToolbar != null && ColumnArticleEditActivity.this.contentFrame != null) {
                    Window window = ColumnArticleEditActivity.this.getWindow();
                    MarginLayoutParams lp = (MarginLayoutParams) ColumnArticleEditActivity.this.contentFrame.getLayoutParams();
                    ColumnArticleEditActivity.this.isFullscreen = true;
                    ColumnArticleEditActivity.this.mToolbar.setVisibility(View.GONE);
                    if (ColumnArticleEditActivity.this.progressBar != null) {
                        ColumnArticleEditActivity.this.progressBar.setVisibility(View.GONE);
                    }

                    if (ColumnArticleEditActivity.this.getSupportActionBar() != null) {
                        ColumnArticleEditActivity.this.getSupportActionBar().setTitle((CharSequence) null);
                    }

                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                        window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }

                    lp.topMargin = 0;
                    ColumnArticleEditActivity.this.contentFrame.requestLayout();
                }
            }
        });
    }

    void setFullscreen(final boolean fullscreen) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = ColumnArticleEditActivity.this.getWindow();
                // Skipped when the window is null or the activity is finishing, since the Runnable
                // may run after finish() was called.
                if (window != null && !ColumnArticleEditActivity.this.isFinishing()) {
                    if (fullscreen) {
                        window.addFlags(LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        window.clearFlags(LayoutParams.FLAG_FULLSCREEN);
                    }

                }
            }
        });
    }

    /**
     * Has an effect only on KitKat and later: it hides the action bar and progress bar, lets the
     * content fill the window, and hides the status and navigation bars.
     */
    void enterImmersiveMode() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                    ActionBar actionBar = ColumnArticleEditActivity.this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }

                    if (ColumnArticleEditActivity.this.progressBar != null) {
                        ColumnArticleEditActivity.this.progressBar.setVisibility(View.GONE);
                    }

                    MarginLayoutParams lp = (MarginLayoutParams) ColumnArticleEditActivity.this.contentFrame.getLayoutParams();
                    lp.topMargin = 0;
                    ColumnArticleEditActivity.this.contentFrame.requestLayout();
                    // IMMERSIVE_STICKY lets the user reveal the bars with a swipe; they hide again
                    // on their own without clearing these flags.
                    ColumnArticleEditActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }

            }
        });
    }

    /** The page's bar: the toolbar of the layout installed as the action bar. */
    private void initStatusBar() {
        // Delegates to initToolbar, which does nothing if the toolbar already exists.
        this.initToolbar();
    }

    @Override
    protected void initToolbar() {
        // Uses the layout's nav_top_bar if present; otherwise it inflates the navigation bar
        // layout into the content root and takes nav_top_bar from it.
        if (this.mToolbar == null) {
            View nav = this.findViewById(ColumnResources.id.nav_top_bar);
            if (nav == null) {
                this.mToolbar = (Toolbar) this.getLayoutInflater().inflate(ColumnResources.layout.bili_column_layout_navigation_top_bar_mweb, (ViewGroup) this.findViewById(android.R.id.content)).findViewById(ColumnResources.id.nav_top_bar);
            } else {
                this.mToolbar = (Toolbar) nav;
            }

            this.mToolbar.setContentInsetsAbsolute(0, 0);
            this.setSupportActionBar(this.mToolbar);
            // Only an MWebToolbar has the close button; pressing it finishes the activity.
            if (this.mToolbar instanceof MWebToolbar) {
                ((MWebToolbar) this.mToolbar).setOnMWebClickListener(new MWebToolbar.CloseListener() {
                    @Override
                    public void onClose() {
                        ColumnArticleEditActivity.this.finish();
                    }
                });
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes first to the web proxy, then to the WebView history, and only then to the
        // default behaviour, which leaves the page.
        if (this.webBridge == null || !this.webBridge.onBackPressed()) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                // Refreshes the title one second after going back, giving the previous page time
                // to restore its title; this is skipped in fullscreen.
                this.webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ColumnArticleEditActivity.this.isFullscreen) {
                            String title = ColumnArticleEditActivity.this.webView.getTitle();
                            ColumnArticleEditActivity.this.getSupportActionBar().setTitle(title);
                        }

                    }
                }, 1000L);
            } else {
                super.onBackPressed();
            }

        }
    }

    void loadNewUri(Uri uri, boolean shouldClearHistory) {
        BLog.i("ColumnArticleEditActivity", "load new uri: " + uri);
        // Replaces the activity intent, so getIntent().getData() now returns the new URI, which
        // becomes both initialUri and loadedUri.
        this.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        this.isNavigationEnabled();
        this.initialUri = uri;
        this.loadedUri = this.getIntent().getData();
        // With true, the history is cleared when this page finishes, so Back does not reach
        // earlier pages.
        this.clearHistoryOnFinish = shouldClearHistory;
        this.webBridge.onStart();
        this.webView.loadUrl(this.loadedUri.toString());
        this.onUriReloaded();
    }

    private void applyThirdPartyCookies(WebView webView) {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptThirdPartyCookies(webView, true);
        }

    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    private void onUriReloaded() {
    }

    void dismissWarning() {
        // Dismisses only a warning that is shown or queued, then drops the reference.
        if (this.warningSnackbar != null && this.warningSnackbar.isShownOrQueued()) {
            this.warningSnackbar.dismiss();
            this.warningSnackbar = null;
        }

    }

    private void showLoadWarning(View contentView, Uri loadedUri) {
        // Warns only when neither the initial nor the current host passes the whitelist. The
        // snackbar names the host, stays for 6000 ms and allows up to 4 lines of text.
        if (contentView != null && !ColumnUtils.isWhitelistedHost(this.initialUri) && !ColumnUtils.isWhitelistedHost(loadedUri)) {
            this.warningSnackbar = Snackbar.make(contentView, this.getString(ColumnResources.string.webview_warning, new Object[]{loadedUri.getHost()}), 6000).setAction(this.getString(ColumnResources.string.webview_i_konwn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ColumnArticleEditActivity.this.warningSnackbar != null) {
                        ColumnArticleEditActivity.this.warningSnackbar.dismiss();
                        ColumnArticleEditActivity.this.warningSnackbar = null;
                    }

                }
            });
            TextView stv = this.warningSnackbar.getView().findViewById(ColumnResources.id.snackbar_text);
            stv.setMaxLines(4);
            this.warningSnackbar.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports each collected error, then clears the list, so the next pause reports only the
        // errors that arrived since.
        this.reportWebErrors();
        this.errors.clear();
    }

    @Override
    protected void onDestroy() {
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            // Removes the keyboard layout listener; the method name changed in Jelly Bean, hence
            // the two calls.
            this.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        } else {
            this.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        }

        super.onDestroy();
    }

    @Override
    @NotNull
    public String getPageName3() {
        return TAG;
    }

    public void reportWebErrors() {
        // Sends each kind of error to its own map converter. WebResourceError is converted only on
        // Marshmallow and later; objects of other types are skipped, and all of them are cleared
        // afterwards in onPause.
        Iterator iterator = this.errors.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof SslError) {
                this.reportError(null, WebErrorMaps.sslErrorToMap((SslError) obj));
            } else if (obj instanceof WebViewError) {
                this.reportError(null, WebErrorMaps.errorToMap((WebViewError) obj));
            } else if (obj instanceof ConsoleMessage) {
                this.reportError(null, WebErrorMaps.consoleMessageToMap((ConsoleMessage) obj));
            } else if (VERSION.SDK_INT >= VERSION_CODES.M && obj instanceof WebResourceError) {
                this.reportError(null, WebErrorMaps.resourceErrorToMap((WebResourceError) obj));
            }
        }

    }

    private void reportError(String message, Map<String, String> extras) {
        SentinelClient sentinel = SentinelManager.getInstance().getSentinel();
        if (sentinel != null && sentinel.isEnabled()) {
            // Sends a "WebViewError" event keyed by the loaded URI, with a null message. It is
            // sent only when the client exists and is enabled, and it is not counted toward a
            // success rate.
            sentinel.newEvent("WebViewError", this.loadedUri.toString()).putExtras(extras).error(message, null).monitorBySucRate(false).report();
        }

    }

    @Override
    public String getPageName() {
        return "read.column-contribution.0.0";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        // Whether this page is tracked is decided by PageTrackUtils.
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * Receives keyboard transitions from the layout listener; keyboardHeight is in pixels.
     */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean isVisible, int keyboardHeight);
    }
}
