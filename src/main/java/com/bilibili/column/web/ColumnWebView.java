/*
 * Hosts a column article page in a WebView and adapts the toolbar to its scrolling. loadArticleUrl
 * first creates the web proxy, JS bridge and page and chrome clients, then loadUrl records the raw
 * URL and appends headHeight, bottomHeight and theme query parameters before loading. release()
 * applies the WebView settings, the user-agent suffix and the share bridge. The preload callbacks
 * set a flag that the page client reads when a page finishes, to mark the page in localStorage.
 * Load timing starts in beginLoadTiming and is reported at most once per window through the
 * sentinel, guarded by loadTimingStarted. ScrollToolbarBehavior, made through
 * ColumnWebViewBuilder, maps scroll offsets to toolbar background alpha, title, category menu and
 * icon tint.
 */
package com.bilibili.column.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.player.ColumnResources;
import app.player.CategoryTipsPopup;
import app.player.DefaultUserAgent;
import app.player.ErrorReporter2;
import app.player.FreeDataWebViewHelper;
import app.player.JsBridge;
import app.player.NetworkMonitor;
import app.player.PvInfo;
import app.player.WebProxy;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.column.helper.ColumnSettings;
import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.SentinelManager;
import com.mall.base.context.MallUrlResolver;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.detail.share.ColumnWebShareHelper;
import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;
import com.bilibili.lib.ui.webview2.BaseWebView;
import com.bilibili.preload.PreloadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.danmaku.android.log.BLog;

public class ColumnWebView extends BaseWebView implements WebContainer, PreloadCallback {

    private AppCompatActivity activity;

    /**
     * Set by startPreload or setPreload; when true, onPageFinished tells the page it was preloaded
     * through localStorage.
     */
    private boolean preload = false;

    /**
     * elapsedRealtime snapshot from beginLoadTiming; only meaningful while loadTimingStarted is
     * true.
     */
    private long loadStartTime;

    /**
     * URL exactly as given to loadUrl, before the query parameters are added; used as the sentinel
     * event key and to skip about:blank.
     */
    private String articleUrl;

    /**
     * Reused buffer: getWebViewErrors rebuilds it on each call and returns this same instance, so
     * a caller's list changes on the next get or clear.
     */
    private List webViewErrors = new ArrayList();

    public ColumnWebView(Context context) {
        // If the XML attribute resource cannot be parsed, obtainAttributeSet returns null and the
        // chained constructors receive null attrs.
        this(context, obtainAttributeSet(context));
    }

    public ColumnWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The night or day background color is chosen once, at construction.
        int bgColor = ColumnThemeHelper.isNightTheme(context) ?
                ColumnUtils.getColorCompat(ColumnResources.ColorRes2.column_web_view_bg_night) :
                ColumnUtils.getColorCompat(ColumnResources.ColorRes2.column_web_view_bg);
        setBackgroundColor(bgColor);
    }

    private static AttributeSet obtainAttributeSet(Context context) {
        AttributeSet attrs;
        try {
            XmlPullParser parser = context.getResources().getXml(ColumnResources.XmlRes.bili_column_webview_attribute);
            int type;
            // Skips events up to the first start tag, so Xml.asAttributeSet exposes that element's
            // attributes; the loop also stops at END_DOCUMENT when there is no tag.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                BLog.i("type = " + type);
            }
            attrs = Xml.asAttributeSet(parser);
        } catch (Exception e) {
            return null;
        }
        return attrs;
    }

    /**
     * webProxy and jsBridgeProxy are created once, by initProxies; pageClient and chromeClient
     * once, by initClients; shareContentDelegate by each release call.
     */
    private WebProxy webProxy;
    private JsBridge jsBridgeProxy;
    private ColumnWebShareHelper shareContentDelegate;
    private ColumnWebViewClient pageClient;
    private ColumnWebChromeClient chromeClient;
    private ScrollListener onScrollListener;

    public ColumnWebShareHelper getShareContentDelegate() {
        return shareContentDelegate;
    }

    public void setOnScrollChangedListener(ScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public ScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * Has no effect until initClients has created pageClient, so a listener set before
     * loadArticleUrl is dropped.
     */
    public void setLoadListener(ColumnWebViewClient.PageCallback listener) {
        if (pageClient != null) {
            pageClient.setListener(listener);
        }
    }

    @Override
    protected void onScrollChanged(int currentX, int currentY, int oldCurrentX, int oldCurrentY) {
        // Exceptions from the base scroll handling are reported and not rethrown, so the listener
        // is still notified.
        try {
            super.onScrollChanged(currentX, currentY, oldCurrentX, oldCurrentY);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        if (onScrollListener != null) {
            onScrollListener.onScrolled(this, currentX, currentY, oldCurrentX, oldCurrentY);
        }
    }

    // 捕获异常并上报
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    private String appendHeadHeight(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                int headHeight = ColumnUtils.getStatusBarHeight(getContext()) + ColumnUtils.getTopBarHeight(getContext());
                String query = uri.getQuery();
                // A substring test on the raw query: any query containing the text headHeight
                // takes the replace path instead of appending.
                if (TextUtils.isEmpty(query) || !query.contains("headHeight")) {
                    Uri newUri = uri.buildUpon().appendQueryParameter("headHeight", "" + headHeight).build();
                    url = newUri.toString();
                } else {
                    url = MallUrlResolver.replaceQueryParam(url, "headHeight", headHeight + "");
                }
            }
        }
        return url;
    }

    /**
     * Same scheme as appendHeadHeight, but with the fixed value 44 for bottomHeight.
     */
    private String appendBottomHeight(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                String query = uri.getQuery();
                if (TextUtils.isEmpty(query) || !query.contains("bottomHeight")) {
                    Uri newUri = uri.buildUpon().appendQueryParameter("bottomHeight", "" + 44).build();
                    url = newUri.toString();
                } else {
                    url = MallUrlResolver.replaceQueryParam(url, "bottomHeight", 44 + "");
                }
            }
        }
        return url;
    }

    private String appendThemeParam(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                String query = uri.getQuery();
                // theme is 1 in night mode and 0 otherwise.
                int theme = ColumnThemeHelper.isNightTheme(getContext()) ? 1 : 0;
                if (TextUtils.isEmpty(query) || !query.contains("theme")) {
                    Uri newUri = uri.buildUpon().appendQueryParameter("theme", "" + theme).build();
                    url = newUri.toString();
                } else {
                    url = MallUrlResolver.replaceQueryParam(url, "theme", theme + "");
                }
            }
        }
        return url;
    }

    @Override
    public void loadUrl(String url) {
        //此处保存的原url
        articleUrl = url;
        //此处会替换或追加headHeight等参数
        url = appendHeadHeight(url);
        // The order only affects the parameter order in the final URL; each step sees the output
        // of the previous one.
        url = appendBottomHeight(url);
        url = appendThemeParam(url);
        try {
            // Only a NullPointerException from the base load is reported and swallowed; other
            // exceptions propagate.
            super.loadUrl(url);
        }catch (NullPointerException e){
            ErrorReporter2.report(e);
        }
    }

    /**
     * Despite its name, this configures the view: it sets layout bounds, settings, user agent and
     * JS interfaces, and creates the share bridge.
     */
    @Override
    public void release() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int webViewWidth = dm.widthPixels;

        // Spans the view across the full display width before any layout pass has run.
        setLeft(0);
        setRight(webViewWidth);

        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);

        // disable remote debug
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(false);
        }

        // remove file-scheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);
        }

        // Images load automatically from KitKat on; below that, automatic image loading is turned
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setting.setLoadsImagesAutomatically(true);
        } else {
            setting.setLoadsImagesAutomatically(false);
        }

        setting.setAllowFileAccess(false);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setDisplayZoomControls(false);

        setting.setNeedInitialFocus(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // enable dom-storge
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the database path is set explicitly to the app's private databases
            // directory.
            setting.setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
        }

        // add build number
        String ua = setting.getUserAgentString();
        if (TextUtils.isEmpty(ua)) {
            ua = DefaultUserAgent.userAgent;
        }
        ua += " BiliApp/" + BiliConfig.getBuildNumber();
        setting.setUserAgentString(ua);

        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Removes the interfaces that older system WebViews register by default.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        CookieManager.getInstance().setAcceptCookie(true);
        // A new share helper is injected on each call; detachShareDelegate removes the current
        // one.
        shareContentDelegate = new ColumnWebShareHelper();
        shareContentDelegate.injectBridge(this);
    }

    /**
     * setActivity must run first, because initProxies casts the activity to ColumnDetailActivity.
     * initClients must precede setSkipUrlIntercept, since it creates pageClient.
     */
    public void loadArticleUrl(String url) {
        initProxies(url);
        initClients();
        pageClient.setSkipUrlIntercept(true);
        loadUrl(url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from drawing is dropped without being reported, unlike onScrollChanged.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {

        }
    }

    @Override
    public void startPreload(String preLoadUrl) {
        // Only sets the flag; preLoadUrl itself is not loaded here.
        preload = true;
    }

    @Override
    public String resolveUrl(String preloadUrl) {
        return preloadUrl;
    }

    @Override
    public void cancelPreload(String url) {
        // Falls back to a full article load of url and leaves the preload flag as it is.
        loadArticleUrl(url);
    }

    public interface ScrollListener {
        void onScrolled(WebView webView, int currentX, int currentY, int oldCurrentX, int oldCurrentY);
    }

    /**
     * Toolbar state machine driven by scroll position. The flags record what has already been
     * applied, so icons are retinted and the title set only on transitions.
     */
    public static class ScrollToolbarBehavior implements ScrollListener {

        private final Toolbar toolbar;
        private final View anchorView;

        /**
         * setInitialHeight keeps the first non-zero value given.
         */
        private int initialHeight = 0;
        /**
         * Offset past which the toolbar is fully opaque and shows the title; also the divisor for
         * the background alpha.
         */
        private int scrollThreshold = 0;
        private int scrollY;
        private String title;
        /**
         * Last background alpha applied, 0 to 255.
         */
        @IntRange(from = 0L, to = 255L)
        private int alpha;

        /**
         * Category tips popup, kept so that showCategoryMenu and onDetachedFromWindow can dismiss
         * it.
         */
        PopupWindow popupWindow;

        boolean secondaryThemeApplied = false;
        boolean whiteThemeApplied = true;
        boolean titleShown = false;
        /**
         * Gates the one-time category tips popup; it is read from
         * ColumnSettings.isShowCategoryTips, not from the theme.
         */
        boolean nightMode = false;
        boolean legacyScroll = false;

        /**
         * First offset seen during a drag in state 1, or 0 when none has been captured yet.
         */
        private float positionOffset;
        /**
         * True while the fade-in runs; page-scroll state changes are ignored until it ends.
         */
        private boolean animating;
        private boolean navigationVisible;


        /**
         * builder.view must be non-null; the toolbar is looked up inside it by the nav_top_bar id.
         */
        public ScrollToolbarBehavior(ColumnWebViewBuilder builder) {
            super();
            this.anchorView = builder.view;
            this.toolbar = (Toolbar) anchorView.findViewById(ColumnResources.IdRes2.nav_top_bar);
            nightMode = ColumnSettings.getInstance(anchorView.getContext()).isShowCategoryTips();

        }


        public void setInitialHeight(int initialHeight) {
            if (this.initialHeight == 0) {
                this.initialHeight = initialHeight;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setScrollThreshold(int scrollThreshold) {
            this.scrollThreshold = scrollThreshold;
        }

        public void setLegacyScroll(boolean legacyScroll) {
            this.legacyScroll = legacyScroll;
        }

        public int getScrollY() {
            return scrollY;
        }

        public void setNightMode(boolean nightMode) {
            // Enabled only when requested and the setting still allows the tips.
            this.nightMode = nightMode && ColumnSettings.getInstance(toolbar.getContext()).isShowCategoryTips();
        }

        @IntRange(from = 0L, to = 255L)
        public int getAlpha() {
            return alpha;
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }


        /**
         * Tints the navigation icon and, when present, the overflow and category menu images with
         * the same color resource.
         */
        private void tintToolbarIcons(Toolbar toolbar, @ColorRes int color) {
            if (toolbar != null) {
                Drawable navigationIcon = toolbar.getNavigationIcon();
                toolbar.setNavigationIcon(ColumnThemeHelper.tintDrawableByColorRes(toolbar.getContext(), navigationIcon, color));
                ImageView overflowMenuImg = (ImageView) toolbar.findViewById(ColumnResources.IdRes2.menu_overflow);
                ImageView categoryMenuImg = (ImageView) toolbar.findViewById(ColumnResources.IdRes2.menu_category);
                if (overflowMenuImg != null) {
                    overflowMenuImg.setImageDrawable(ColumnThemeHelper.tintDrawableByColorRes(
                            toolbar.getContext(), overflowMenuImg.getDrawable(), color));
                    overflowMenuImg.invalidate();
                }
                if (categoryMenuImg != null) {
                    categoryMenuImg.setImageDrawable(ColumnThemeHelper.tintDrawableByColorRes(
                            toolbar.getContext(), categoryMenuImg.getDrawable(), color));
                    categoryMenuImg.invalidate();
                }
            }
        }

        public void showCategoryMenu(Toolbar toolbar, boolean show) {
            if (toolbar != null) {
                ImageView categoryMenuImg = (ImageView) toolbar.findViewById(ColumnResources.IdRes2.menu_category);
                if (categoryMenuImg != null) {
                    // INVISIBLE keeps the menu's layout space, so the toolbar does not reflow when
                    // it toggles.
                    categoryMenuImg.setVisibility(show ? VISIBLE : INVISIBLE);
                    // The tips show at most once: after 300 ms, if the activity is not finishing,
                    // the setting and flag are cleared before the popup is shown. Any other call
                    // dismisses a popup that is showing.
                    if (show && nightMode) {
                        toolbar.postDelayed(() ->
                        {
                            final Context context = toolbar.getContext();
                            if (context instanceof Activity && !((Activity)context).isFinishing()) {
                                ColumnSettings.getInstance(context).setShowCategoryTips(false);
                                nightMode = false;
                                popupWindow = CategoryTipsPopup.show(toolbar.getContext(), toolbar);

                            }
                        }, 300);
                    } else if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        }

        /**
         * Past the threshold or below zero, the toolbar is opaque with title and secondary tint.
         * Inside it, alpha is proportional to y, icons are white in the first half and secondary
         * in the second. With threshold 200: y 50 gives alpha 63 and white, y 150 gives 191 and
         * secondary, y 250 gives 255 and the title.
         */
        private void applyLegacyScroll(int currentY) {
            scrollY = currentY;
            if (currentY > scrollThreshold || currentY < 0) {
                if (!titleShown) {
                    toolbar.setTitle(title);
                    showCategoryMenu(toolbar, true);
                    if (toolbar.getBackground() != null) {
                        alpha = 255;
                        // mutate() lets the alpha change apply to this drawable alone, not to
                        // others sharing its constant state.
                        toolbar.getBackground().mutate().setAlpha(alpha);
                    }
                }
                if (!secondaryThemeApplied) {
                    tintToolbarIcons(toolbar, ColumnResources.ColorRes2.theme_color_secondary);
                }
                secondaryThemeApplied = true;
                whiteThemeApplied = false;
                titleShown = true;
            } else {
                if (titleShown) {
                    this.toolbar.setTitle(null);
                    if (navigationVisible) {
                        showCategoryMenu(toolbar, true);
                    } else {
                        showCategoryMenu(toolbar, false);
                    }
                }
                titleShown = false;
                if (toolbar.getBackground() != null) {
                    // Float division then truncation: 50 / 200 * 255 = 63.75, stored as 63.
                    alpha = (int) ((currentY * 1.0f) / scrollThreshold * 255);
                    toolbar.getBackground().mutate().setAlpha(alpha);
                }
                if (currentY <= scrollThreshold / 2) {
                    if (!whiteThemeApplied) {
                        tintToolbarIcons(toolbar, ColumnResources.ColorRes2.white);
                    }
                    whiteThemeApplied = true;
                    secondaryThemeApplied = false;
                } else {
                    if (!secondaryThemeApplied) {
                        tintToolbarIcons(toolbar, ColumnResources.ColorRes2.theme_color_secondary);
                    }
                    secondaryThemeApplied = true;
                    whiteThemeApplied = false;
                }
            }
        }

        /**
         * Like applyLegacyScroll, but the tint changes only when the title appears, or when it
         * hides while navigationVisible is true; there is no white/secondary switch at
         * mid-threshold.
         */
        private void applySimpleScroll(int currentY) {
            scrollY = currentY;
            if (currentY > scrollThreshold || currentY < 0) {
                if (!titleShown) {
                    toolbar.setTitle(title);
                    showCategoryMenu(toolbar, true);
                    tintToolbarIcons(toolbar, ColumnResources.ColorRes2.theme_color_secondary);
                    if (toolbar.getBackground() != null) {
                        alpha = 255;
                        toolbar.getBackground().mutate().setAlpha(alpha);
                    }
                }
                titleShown = true;
            } else {
                if (titleShown) {
                    this.toolbar.setTitle(null);
                    if (navigationVisible) {
                        showCategoryMenu(toolbar, true);
                        tintToolbarIcons(toolbar, ColumnResources.ColorRes2.theme_color_secondary);
                    } else {
                        showCategoryMenu(toolbar, false);
                    }
                }
                titleShown = false;
                if (toolbar.getBackground() != null) {
                    alpha = (int) ((currentY * 1.0f) / scrollThreshold * 255);
                    toolbar.getBackground().mutate().setAlpha(alpha);
                }
            }
        }

        @Override
        public void onScrolled(WebView webView, int currentX, int currentY, int oldCurrentX, int oldCurrentY) {
            if (legacyScroll) {
                applyLegacyScroll(currentY);
            } else {
                applySimpleScroll(currentY);
            }
        }

        /**
         * Sets the flags opposite to the target state so that the following onScrolled treats it
         * as a transition and reapplies title, menu, tint and alpha. For example, a target past
         * the threshold clears titleShown, so the opaque branch sets the title again.
         */
        public void scrollTo(int vertical) {
            if (vertical > scrollThreshold || vertical < 0) {
                if (legacyScroll) {
                    secondaryThemeApplied = false;
                    titleShown = false;
                } else {
                    secondaryThemeApplied = false;
                    titleShown = false;
                }
            } else {
                if (legacyScroll) {
                    titleShown = true;
                    if (vertical <= scrollThreshold / 2) {
                        whiteThemeApplied = false;
                    } else {
                        secondaryThemeApplied = false;
                    }
                } else {
                    titleShown = true;
                }
            }
            // No WebView is available here; only currentY is used downstream.
            onScrolled(null, 0, vertical, 0, 0);

        }

        // 翻页时根据偏移调整工具栏透明度，结束时淡入
        public void onPageScrollStateChanged(int state, float positionOffset) {
            if (animating) {
                return;
            }
            switch (state) {
                case 1:
                    // Captures the drag's starting offset once; a captured value of exactly 0 is
                    // replaced on the next call.
                    if (this.positionOffset == 0) {
                        this.positionOffset = positionOffset;
                    }
                    // Alpha grows with the distance from 0.5 in the direction away from the start.
                    // A start of 0.2 with current 0.1 gives 0.4 and alpha 0.8; current 0.6 clamps
                    // to 0 and leaves alpha unchanged.
                    float offset = Math.max(this.positionOffset > 0.5f ? positionOffset - 0.5f : 0.5f - positionOffset, 0.0f);
                    if (offset != 0 && toolbar != null) {
                        toolbar.setAlpha(offset * 2);
                    }
                    break;
                case 2:
                    this.positionOffset = 0f;
                    break;
                case 3:
                    this.positionOffset = 0f;
                    startFadeInAnimation();
                    break;
            }
        }

        private void startFadeInAnimation() {
            if (toolbar != null) {
                animating = true;
                // 250 ms fade of the toolbar view from transparent to opaque; animating clears
                // when it ends.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f);
                alphaAnimator.setDuration(250);
                alphaAnimator.start();
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                    }
                });
            }
        }
    }

    /**
     * Only carries the anchor view; build2 passes it to the ScrollToolbarBehavior constructor.
     */
    public static class ColumnWebViewBuilder {

        private View view = null;

        public ColumnWebViewBuilder() {
        }

        public ColumnWebViewBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public ScrollToolbarBehavior build2() {
            return new ScrollToolbarBehavior(this);
        }

    }

    /**
     * Each proxy is created once, on first use. The provider lambda reads the activity field on
     * each call, so a later setActivity changes what it returns. ColumnWebViewConfigHolder gets no
     * progress bar here.
     */
    private void initProxies(String postItem) {
        if (webProxy == null) {
            webProxy = new WebProxy.ProxyBuilder(null, this)
                    .setInitialUri(Uri.parse(postItem))
                    .setBridge(new ColumnJavaScriptInterface())
                    .build();
        }
        if (jsBridgeProxy == null) {
            ColumnWebViewConfigHolder provider = new ColumnWebViewConfigHolder(this, null);
            columnDetailJsBridgeBehavior = new ColumnDetailWebCallback((ColumnDetailActivity) activity, this);
            jsBridgeProxy = provider.createJsBridge(activity, this,
                    () -> activity);
            // Registers the article handler, backed by the same ColumnDetailWebCallback exposed by
            // getColumnDetailJsBridgeBehavior.
            jsBridgeProxy.registerHandler("article",
                    new ColumnDetailJsHandler.ColumnDetailJsHandlerFactory(columnDetailJsBridgeBehavior));
        }
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public WebProxy getWebProxy() {
        return webProxy;
    }

    public JsBridge getJSBridgeProxy() {
        return jsBridgeProxy;
    }

    private void initClients() {
        if (pageClient == null) {
            // Reports load time on every page finish before the base handling; in preload mode it
            // also sets localStorage preLoad to 1 for the page.
            pageClient = new ColumnWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    reportLoadTime();
                    if (isPreload()) {
                        //这里需要告诉H5，当前为预加载
                        ColumnWebShareHelper.evaluateScript(view, "javascript:localStorage.setItem('preLoad','1');");
                    }
                    super.onPageFinished(view, url);
                }
            };
            // The free-data setup or the plain client is chosen once, from the network state when
            // the client is first created.
            if (FreeDataWebViewHelper.checkCondition("web-column") && NetworkMonitor.getInstance().isMobile()) {
                FreeDataWebViewHelper.setupWebView("web-column", false, this, pageClient);
            } else {
                setWebViewClient(pageClient);
            }
        }
        if (chromeClient == null) {
            chromeClient = new ColumnWebChromeClient();
            setWebChromeClient(chromeClient);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the tips popup so that it does not stay on screen after this view leaves the
        // window.
        if (onScrollListener != null && onScrollListener instanceof ScrollToolbarBehavior) {
            PopupWindow tips = ((ScrollToolbarBehavior) onScrollListener).getPopupWindow();
            if (tips != null && tips.isShowing()) {
                tips.dismiss();
            }
        }
        super.onDetachedFromWindow();
    }


    public void detachShareDelegate() {
        if (shareContentDelegate != null) {
            shareContentDelegate.removeBridge(this);
        }
    }

    public boolean isPageReady() {
        // false until initClients has run.
        return pageClient != null ? pageClient.isPageLoaded() : false;
    }

    public boolean hasPageError() {
        // Requires initClients to have run, since pageClient is read directly.
        return pageClient.isLoadFailed();
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    /*for WebContainer*/
    @Override
    public JSONObject getExtraInfoContainerInfo() {
        return null;
    }

    @Override
    public void invokeCallback(Object... objects) {

    }


    @Override
    public void dismiss() {
    }

    @Override
    public void openUri(Uri uri, boolean b) {
        // Goes through loadUrl, so the query parameters are appended and articleUrl is replaced;
        // the boolean is not used.
        loadUrl(uri.toString());
    }

    private ColumnDetailWebCallback columnDetailJsBridgeBehavior;

    public ColumnDetailWebCallback getColumnDetailJsBridgeBehavior() {
        return columnDetailJsBridgeBehavior;
    }


    @Override
    public void handleMessage(PvInfo data) {
        WebContainerHelper.dispatchEvent(this, data);
    }

    public List getWebViewErrors() {
        // Page-client errors come first, then chrome console errors.
        webViewErrors.clear();
        if (pageClient != null) {
            webViewErrors.addAll(pageClient.getErrors());
        }
        if (chromeClient != null) {
            webViewErrors.addAll(chromeClient.getConsoleErrors());
        }
        return webViewErrors;
    }

    public void clearWebViewErrors() {
        webViewErrors.clear();
        if (pageClient != null) {
            pageClient.clearErrors();
        }
        if (chromeClient != null) {
            chromeClient.clearConsoleErrors();
        }
    }

    /**
     * One-shot guard: whichever report runs first clears it, so a timing window is reported once.
     */
    private boolean loadTimingStarted = false;

    /**
     * The parameter shadows the preload field; only the argument decides the instant report.
     */
    public void beginLoadTiming(boolean preload) {
        loadTimingStarted = true;
        loadStartTime = SystemClock.elapsedRealtime();
        //页面已就绪且非预加载时，直接上报
        if (isPageReady() && !preload) {
            reportInstantLoad();
        }
    }

    //上报页面加载时间
    public void reportLoadTime() {
        if ("about:blank".equals(articleUrl)) {
            return;
        }
        if (loadTimingStarted) {
            // Elapsed time since beginLoadTiming, for example 10850 − 10000 = 850 ms.
            long l = SystemClock.elapsedRealtime() - loadStartTime;
            SentinelManager.getInstance().getSentinel()
                    .newEvent("page", Uri.encode(articleUrl))
                    .duration(l)
                    .monitorBySucRate(true)
                    .report();
            loadTimingStarted = false;
        }
    }

    //以零耗时上报页面加载
    private void reportInstantLoad() {
        // Does not check for about:blank; clearing the flag stops a later onPageFinished from
        // reporting again.
        SentinelManager.getInstance().getSentinel()
                .newEvent("page", Uri.encode(articleUrl))
                .duration(0)
                .monitorBySucRate(true)
                .report();
        loadTimingStarted = false;
    }
    //上报页面加载时间及附加信息
    public void reportPageExtras(HashMap<String, String> extras) {
        if ("about:blank".equals(articleUrl)) {
            return;
        }
        // Always reports, with duration 0 when no timing window is open, and with success-rate
        // monitoring off, unlike the other two reports.
        long duration = 0;
        if (loadTimingStarted) {
            duration = SystemClock.elapsedRealtime() - loadStartTime;
            loadTimingStarted = false;
        }
        SentinelManager.getInstance().getSentinel()
                .newEvent("page", Uri.encode(articleUrl))
                .duration(duration)
                .putExtras(extras)
                .monitorBySucRate(false)
                .report();
    }

    /**
     * Supplies the activity lazily to ColumnLoginDelegate through createJsBridge.
     */
    public interface ActivityProvider {
        AppCompatActivity getActivity();
    }
}
