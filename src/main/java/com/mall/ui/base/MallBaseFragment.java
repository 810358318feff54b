package com.mall.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.player.PageCallback;
import app.player.StatusBarHelper;
import app.player.TabPageProvider;
import app.player.ThemePreferences;
import common.EmptyStateView;
import app.player.ThemeUtils;
import app.player.TipsController;
import app.player.StatusBarUtils;
import app.player.UiUtils;

import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.mall.base.EventReporter;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the mall's pages: a toolbar (with the page's header views) over the content that the
 * page creates, a tips line over the content for loading, empty and error states, and the page
 * view reported under the page's statistics name.
 */
public abstract class MallBaseFragment extends MallCustomFragment implements TabPageProvider {

    /** The tag of the tips that a failed load shows; a click on them reaches onTipsClick. */
    public static final String TIPS_ERROR = "ERROR";

    /** The view that the page made (createContentView). */
    protected View contentView;
    protected TipsView tipsView;
    protected TipsController tipsController;
    /** The loading, empty and error states that the pages that name it show over their content. */
    protected EmptyStateView emptyStateView;
    protected Toolbar toolbar;
    /** The toolbar's title, and the line under the toolbar (none when the toolbar lies over the content). */
    protected TextView titleView;
    protected View toolbarDivider;
    /** Where the mall's main page was opened from, and its source, as the page reports them. */
    protected String mainFrom;
    protected String mainSource;
    /** The source and campaign that the page reports, when the host gave them (else the link's). */
    protected String reportFrom;
    protected String reportMsource;
    /** The page's answer to a change of the app's theme, when it has one. */
    protected ThemeHandler themeHandler;

    public interface ThemeHandler {
        void onThemeChanged();
    }

    /** A mall page shown as a tab of the main screen has no callbacks of its own. */
    @Nullable
    @Override
    public PageCallback getPageCallback() {
        return null;
    }

    /** The page's content; by default the one that onCreateContentView makes. */
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        return onCreateContentView(inflater, container);
    }

    /** The page's content, for the pages that make it under this name. */
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflateContent(inflater, container);
    }

    /** The page's content, for the pages that make it under this name. */
    protected View inflateContent(LayoutInflater inflater, @NonNull ViewGroup container) {
        return null;
    }

    /** The page's content is made (before its view is handed to the fragment). */
    protected void onContentReady(View rootView) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateRootView(inflater, container, savedInstanceState);
    }

    /** The page's whole view: the toolbar, the content and the tips over it. */
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        // made first: a page may show its loading while it makes its content
        emptyStateView = new EmptyStateView(getActivity());
        tipsView = null;
        contentView = createContentView(inflater, content);
        if (contentView != null && contentView != content && contentView.getParent() == null) {
            content.addView(contentView);
        }
        content.addView(emptyStateView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // a page whose content holds its own tips view keeps it
        if (tipsView == null) {
            tipsView = new TipsView(getActivity());
            content.addView(tipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tipsController = new TipsController(tipsView);
            tipsController.setListener(view -> onTipsClick((String) view.getTag()));
            tipsController.hideTips();
        }
        onContentReady(content);
        if (!hasToolbar()) {
            return content;
        }
        toolbar = getToolbarLayoutRes() != 0 ? (Toolbar) inflater.inflate(getToolbarLayoutRes(), container, false) : new Toolbar(getActivity());
        titleView = toolbar.findViewById(R.id.view_titletext);
        if (titleView == null && !useCustomToolbar()) {
            titleView = new TextView(getActivity());
            titleView.setId(R.id.view_titletext);
            titleView.setTextSize(18);
            toolbar.addView(titleView);
        }
        if (getToolbarTitle() != null && titleView != null) {
            titleView.setText(getToolbarTitle());
        }
        List<View> headerViews = createHeaderViews();
        if (headerViews != null) {
            for (View header : headerViews) {
                toolbar.addView(header);
            }
        }
        if (isOverlayTitle()) {
            FrameLayout root = new FrameLayout(getActivity());
            root.addView(content);
            root.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return root;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasStatusBarPadding()) {
            root.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbarDivider = new View(getActivity());
        toolbarDivider.setBackgroundColor(Color.parseColor("#FFE7E7E7"));
        root.addView(toolbarDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isStatusBarEnabled()) {
            initStatusBar(view);
            updateStatusBar();
        }
        initToolbar(view);
    }

    /** Sets the toolbar up once the page's view is made (its colours, its line). */
    protected void initToolbar(View view) {
    }

    /** The page's menu: the given views at the toolbar's end, in order. */
    protected void initMenu(List<View> menuViews) {
        if (toolbar == null || menuViews == null) {
            return;
        }
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.HORIZONTAL);
        for (View view : menuViews) {
            menu.addView(view);
        }
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.END;
        toolbar.addView(menu, params);
    }

    /** Whether the page lays itself under the status bar's height (an immersive page). */
    protected boolean hasStatusBarPadding() {
        return false;
    }

    /** The app's white theme (its toolbars white, their words grey). */
    protected boolean isSpecialTheme(Context context) {
        return UiUtils.isDarkThemeEnabledCurrent();
    }

    protected boolean isSpecialMode() {
        return isSpecialTheme(getHostContext());
    }

    /** The window draws under a translucent status bar. */
    protected void setWindowTranslucent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Whether the page's activity is gone or going. */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void showToast(String message, int duration) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    public void showToastMessage(String message) {
        UiUtils.showToast(message);
    }

    /** A failed load's retry, by the view of a page's presenter. */
    public void reloadOnError(String errorMessage) {
        onRetry(TIPS_ERROR);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = getStatisticsName();
        if (!TextUtils.isEmpty(name)) {
            EventReporter.getInstance().onPageEvent(name);
        }
    }

    /** A page of its own has a toolbar; one shown inside another page (a tab of it) has its host's. */
    protected boolean hasToolbar() {
        return isToolbarEnabled();
    }

    public boolean isToolbarEnabled() {
        return isTitleBarEnabled();
    }

    protected boolean isTitleBarEnabled() {
        return getParentFragment() == null;
    }

    /** The toolbar's title; none when null. */
    protected String getToolbarTitle() {
        return getTitleText();
    }

    /** The toolbar's title, for the pages that give it under this name. */
    protected String getTitleText() {
        return getTitle();
    }

    /** The toolbar's layout; 0 for a plain toolbar. */
    public int getToolbarLayoutRes() {
        return getToolbarLayoutId();
    }

    /** The toolbar's layout, for the pages that give it under this name. */
    public int getToolbarLayoutId() {
        return 0;
    }

    /** Whether the toolbar's layout holds the page's own header (no title is added to it). */
    protected boolean useCustomToolbar() {
        return false;
    }

    /** The page's views are made in onCreateRootView; a page calls this when it binds them. */
    protected void initBaseViews() {
    }

    /** The toolbar's back: closes the page. */
    protected void onNavigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** The search opened its result: the search page closes. */
    protected void finishSearchPage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Sets the status bar's words dark or light for the page. */
    protected void updateStatusBar() {
    }

    /** Whether the page sets the status bar (initStatusBar) when its view is made. */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected void initStatusBar(View view) {
        setupStatusBar(view);
    }

    /** The page's own status bar (its mode), once its view is made. */
    protected void setupStatusBar(View view) {
    }

    /** Whether the page keeps the main screen's bottom navigation under it. */
    protected boolean needBottomNavigation() {
        return false;
    }

    /** Whether the page is the root of a tab of the main screen (no back button then). */
    public boolean isTabRoot() {
        return false;
    }

    /** Whether the page loads its data only once it is shown. */
    public boolean isLazyLoadEnabled() {
        return false;
    }

    public boolean needsRefreshOnResume() {
        return false;
    }

    /** Whether the page keeps its state when it is hidden and shown again. */
    public boolean keepsState() {
        return false;
    }

    /** The page's name in the visit reports; see getPageName. */
    public String getAnalyticsName() {
        return getPageViewName();
    }

    /** The page's name in the visit reports, for the pages that give it under this name. */
    public String getPageViewName() {
        return null;
    }

    /** The page's parameters in the visit reports; see getPageParams. */
    public Bundle getFragmentArguments() {
        return getPvExtra();
    }

    public Bundle getPvExtra() {
        return getPageViewExtras();
    }

    public Bundle getPageViewExtras() {
        return null;
    }

    /** The page's key in its statistics. */
    protected String getPageTag() {
        return null;
    }

    @Override
    public String getStatsKey() {
        return getPageTag();
    }

    @Override
    public String getPageName() {
        return getAnalyticsName();
    }

    @Override
    public Bundle getPageParams() {
        return getFragmentArguments();
    }

    public Bundle getExtraArguments() {
        return null;
    }

    public String getReportExtra() {
        return null;
    }

    @Override
    public String getFrom() {
        return reportFrom != null ? reportFrom : super.getFrom();
    }

    @Override
    public String getMsource() {
        return reportMsource != null ? reportMsource : super.getMsource();
    }

    /** The business whose reports the page makes. */
    public BizContext getReportContext() {
        return MallContext.getInstance();
    }

    /** The page's label in its statistics; see getStatisticsName. */
    public String getPageLabel() {
        return getStatisticsPageName();
    }

    public String getStatisticsPageName() {
        return null;
    }

    /** The extra parameters of the page's statistics. */
    public Map<String, String> getStatisticsExtras() {
        return null;
    }

    /** The activity that shows the page, else the application. */
    public Context getHostContext() {
        return getActivity() != null ? getActivity() : getAppContext();
    }

    public Context getAppContext() {
        return MallContext.getInstance().getApplication();
    }

    public boolean isNightTheme() {
        return isNightMode();
    }

    /** A link of the page, its mall web page's link turned into the mall page's. */
    public String resolveUrl(String url) {
        return MallUrlResolver.toMallUrl(url);
    }

    public String resolveJumpUrl(String url) {
        return resolveUrl(url);
    }

    /**
     * The links that the page may open next, from the given index on, for the web preloader
     * (hybridruntime.preload, not built yet: the links load when they are opened).
     */
    public void preloadUrls(List<String> urls, int from) {
    }

    /** The links that the page shows, from the given index on, for the preloader. */
    public void reportUrls(List<String> urls, int from) {
        preloadUrls(urls, from);
    }

    /** Whether the page draws itself for the night theme. */
    public boolean supportNightTheme() {
        return isNightModeSupported();
    }

    public boolean isNightModeSupported() {
        return false;
    }

    /** The page view's extra parameters. */
    public Bundle getPageExtras() {
        return null;
    }

    /** Views shown in the toolbar beside the title. */
    protected List<View> createHeaderViews() {
        return null;
    }

    /** Whether the toolbar lies over the content instead of above it. */
    protected boolean isOverlayTitle() {
        return false;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * How the page meets the status bar: tinted with the theme's colour, or drawn under it
     * (translucent, or fully transparent).
     */
    public void setStatusBarMode(StatusBarMode mode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mode == StatusBarMode.TINT) {
            StatusBarHelper.applyStatusBarTint(activity, ThemeUtils.getThemeColor(activity, R.attr.colorPrimary));
            // the page lies under the status bar view that this adds: its top inset, at least the bar's height
            final int barHeight = StatusBarHelper.getStatusBarHeight(activity);
            if (getView() != null) {
                getView().setOnApplyWindowInsetsListener((v, insets) -> {
                    v.setPadding(0, Math.max(insets.getSystemWindowInsetTop(), barHeight), 0, 0);
                    return insets.consumeSystemWindowInsets();
                });
            }
        } else if (mode == StatusBarMode.IMMERSIVE) {
            StatusBarHelper.setTranslucentStatusBar(activity);
        } else if (mode == StatusBarMode.IMMERSIVE_FULL_TRANSPARENT) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public boolean isNightMode() {
        return getActivity() != null && ThemePreferences.isNightTheme(getActivity());
    }

    /** Opens a link of the page; see openUrl. */
    public void openUri(String uri) {
        openUrl(uri);
    }

    public void showLoading() {
        showLoadingView();
    }

    /** A failed or empty load: the error tips over the content, under the toolbar. */
    public void showToolbarEmpty() {
        showErrorTips();
    }

    public void showFinish() {
        hideTipsView();
    }

    public void showContentView() {
        hideTipsView();
    }

    public void hideStatusView() {
        hideTips();
    }

    /** The empty tips, or the given words when there are any. */
    public void showEmptyState(String tips, String extra) {
        if (TextUtils.isEmpty(tips)) {
            showEmptyTips();
        } else {
            showTips(TextUtils.isEmpty(extra) ? tips : tips + "\n" + extra, null);
        }
    }

    public void showErrorView() {
        showErrorTips();
    }

    public void showLoadingView() {
        emptyStateView.setLoading(true);
        emptyStateView.show();
    }

    /** The word of a failed load in place of the content. */
    public void showErrorView(String message) {
        emptyStateView.setLoading(false);
        emptyStateView.setText(message);
        emptyStateView.show();
    }

    /** The word that there is nothing, and its second line when given, in place of the content. */
    public void showEmptyView(String tips, String extra) {
        emptyStateView.setLoading(false);
        emptyStateView.setRetryListener(null);
        emptyStateView.setText(TextUtils.isEmpty(extra) ? tips : tips + "\n" + extra);
        emptyStateView.show();
    }

    public void hideTipsView() {
        emptyStateView.hide();
        hideTips();
    }

    public void showTips(String message, String tag) {
        tipsController.showTips(message, tag);
    }

    public void showLoadingTips() {
        tipsController.showLoading();
    }

    public void showEmptyTips() {
        tipsController.showEmpty();
    }

    public void showErrorTips() {
        tipsController.showTips(getString(R.string.mall_tips_error), TIPS_ERROR);
    }

    public void showMessage(String message) {
        tipsController.showMessage(message);
    }

    public void hideTips() {
        tipsController.hideTips();
    }

    /** A page's network error: the error tips, whose click retries. */
    public void showNetworkError() {
        showErrorTips();
    }

    /** A failed load that the page may retry: the error tips, whose click retries. */
    public void showRetry() {
        showErrorTips();
    }

    public void showLoadingMessage(String message) {
        showMessage(message);
    }

    /** The tips, with the tag they were shown with, were clicked. */
    protected void onTipsClick(String tag) {
        onTipsButtonClick(tag);
        onRetry(tag);
    }

    /** The page's answer to a click on its tips, by their tag. */
    public void onTipsButtonClick(String tag) {
    }

    /** A retry from the tips shown with the given tag (TIPS_ERROR for a failed load). */
    public void onRetry(String from) {
        onStateRetry(from);
    }

    public void onStateRetry(String pageStatus) {
    }

    /** The page view's statistics event; none is reported when empty. */
    public String getStatisticsName() {
        return getPageLabel();
    }

    /** The page's parameters for its load report. */
    public Map<String, String> getParams() {
        Map<String, String> extras = getStatisticsExtras();
        return extras != null ? extras : new HashMap<>();
    }
}
