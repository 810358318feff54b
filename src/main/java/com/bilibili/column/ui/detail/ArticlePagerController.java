/*
 * Drives a three-page, endlessly swipeable article pager: it builds a left, main and right
 * ArticlePage with web views, hands them to ArticlePagerAdapter, loads and binds each page's web
 * view, and refills the side pages with neighbouring article IDs. Pager callbacks track swipe
 * direction and selected positions and forward scroll state to the current web view's toolbar
 * behavior. The same callbacks, together with startReadTimer, sendPvReport and sendPvLeave, send
 * page-view start and end events through ForegroundMonitor2, sharing pvParams and the timestamp
 * picked by pvSource. setActivity must be called before content loads, because prepareWebView
 * returns early while the activity is null.
 */
package com.bilibili.column.ui.detail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.player.ColumnResources;
import app.player.ForegroundMonitor2;
import app.player.NetworkMonitor;
import app.player.ShareController;
import app.player.WebProxy;

import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.PreloadConfig;
import com.bilibili.column.ui.detail.share.ColumnShareWebListener;
import com.bilibili.column.ui.widget.ColumnLoadErrorPage;
import com.bilibili.column.web.ColumnWebView;
import com.bilibili.preload.PreloadWebViewPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 左右滑动控制类，用于处理及管理左右划分、上下滚动中的webView加载&显示、传递数据以及状态关联
 */
public class ArticlePagerController implements ViewPager.OnPageChangeListener, WebViewPager.ScrollListener {
    /**
     * Stays null when the constructor gets a ViewGroup that is not a WebViewPager; getCurrentPage,
     * getPreviousPage and getNextPage then return null.
     */
    private WebViewPager viewPager;
    private DirectionListener directionListener;
    private ArticlePagerAdapter adapter;
    /**
     * The previous offsetPixels from onPageScrolled, used to tell swipe direction.
     */
    private double lastScrollY;
    private Context context;
    /**
     * The pager position last handled as selected; it starts at 1 << 30 and is compared with new
     * positions to find the direction.
     */
    private int currentKey;
    /**
     * Maps pager positions to the article IDs shown there, so getSavedOffset can reuse an ID
     * already seen beside the current position.
     */
    private SparseArray<Long> scrollOffsets = new SparseArray<>();
    /**
     * scrolled becomes true once any positive offset is seen and is reset only by sendPvReport;
     * scrollingBackward is true when the offset did not grow since the last callback.
     */
    private boolean scrolled, scrollingBackward;
    /**
     * Millisecond timestamps kept as strings; getPvTime picks one according to pvSource.
     */
    private String enterTime, selectTime, leaveTime;

    private static final String READ_ID_KEY = "articleid";
    private static final String READ_TRACK_KEY = "read.column-detail.0.0.pv";
    /**
     * Reused by every report and cleared first; it holds only the article ID.
     */
    private Map<String, String> pvParams = new HashMap<>();
    private int pvSource;
    /**
     * Set by a swipe selection so that sendPvReport reports a zero duration; sendPvReport clears
     * it.
     */
    private boolean swipeNavigated;

    /**
     * Values for pvSource, telling getPvTime which timestamp to use.
     */
    private static final int SOURCE_ENTER = 1;
    private static final int SOURCE_SELECT = 2;
    private static final int SOURCE_LEAVE = 3;

    private ColumnDetailActivity activity;

    public interface DirectionListener {
        void onDirectionChanged(boolean left);
    }

    /**
     * Listeners and scrolling are set up only for a WebViewPager; the context is taken from the
     * ViewGroup in either case.
     */
    public ArticlePagerController(ViewGroup viewPager, DirectionListener directionListener) {
        if (viewPager instanceof WebViewPager) {
            this.viewPager = (WebViewPager) viewPager;
            this.viewPager.addOnPageChangeListener(this);
            this.viewPager.setScroll(true);
            this.viewPager.setScrollListener(this);
        }
        this.directionListener = directionListener;
        context = viewPager.getContext();
    }

    public void initPages(long articleId, long lastSelectedTime, String source, int sourceType) {
        // 从中间位置开始，保证可以向左右两侧滑动
        currentKey = 1 << 30;
        // Records the main article at the starting key so getSavedOffset can find it later.
        scrollOffsets.put(currentKey, articleId);
        ArticlePage mainPage = new ArticlePage(articleId, lastSelectedTime, source, sourceType);
        // Side pages start with ID 0 and hasContent false, so onScrollEdge reports no neighbours
        // until updateSlide gives them real IDs.
        ArticlePage leftPage = new ArticlePage(0, 0, "articleSlide", 0);
        ArticlePage rightPage = new ArticlePage(0, 0, "articleSlide", 0);
        List<ArticlePage> pages = new ArrayList<>();
        pages.add(leftPage);
        pages.add(mainPage);
        pages.add(rightPage);
        updatePages(pages);
    }

    private void updatePages(List<ArticlePage> pages) {
        // The adapter is built around three pages, so longer lists are ignored.
        if (pages == null || pages.size() > 3) {
            return;
        }
        for (ArticlePage page : pages) {
            // The result is not checked, so a page can continue with a null webView if creation
            // failed.
            ensureWebView(page);
        }
        if (adapter != null) {
            ArticlePage currentPage = adapter.getPageAt(viewPager.getCurrentItem());
            // The current page is inserted as the middle page only when the combined count stays
            // at three, for example one existing page plus two new ones gives [new, current, new];
            // otherwise the adapter keeps its pages.
            if (adapter.getPages().size() + pages.size() <= 3) {
                pages.add(1, currentPage);
                adapter.setPages(pages);
            }
        } else {
            adapter = new ArticlePagerAdapter(pages);
            viewPager.setAdapter(adapter);
            // 1 << 30 modulo 3 is 1, so the pager opens on mainPage with about a billion positions
            // on either side.
            viewPager.setCurrentItem(1 << 30);
        }
    }

    public void setActivity(ColumnDetailActivity activity) {
        this.activity = activity;
    }

    public void loadPageContent(ArticlePage page, Boolean isJump, Boolean isShareShow) {
        prepareWebView(page, isJump, isShareShow);
    }

    /**
     * Expects ensureWebView to have set page.webView; isJump and isShareShow are unboxed, so they
     * must not be null.
     */
    private void prepareWebView(ArticlePage page, Boolean isJump, Boolean isShareShow) {
        if (page == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        ColumnWebView currentWebView = page.webView;
        // The comment helper is created once per page; later calls rebind it to the page's current
        // articleId, which updateSlide may have changed.
        if (page.shareHelper == null) {
            page.shareHelper = CommentDetailPresenter.create(
                    activity, currentWebView, page.articleId,
                    activity.getCommentLayoutHeight());
        } else {
            page.shareHelper.bindComment(page.articleId, activity.getCommentLayoutHeight());
        }
        if (activity.getRootLayout() != null) {
            // Normal loads show the page after 50 ms; a jump shows the activity content at once
            // and waits 250 ms before showing the page.
            if (!isJump) {
                activity.getRootLayout().postDelayed(() -> showPage(page, isShareShow), 50);
            } else {
                activity.showContent();
                activity.getRootLayout().postDelayed(() -> showPage(page, isShareShow), 250);
            }
        }
        if (currentWebView.getShareContentDelegate() != null) {
            currentWebView.getShareContentDelegate().setListener(new ColumnShareWebListener(activity, this));
        }
        if (PreloadConfig.isShareImageEnabled()) {
            currentWebView.setOnCreateContextMenuListener(new WebViewContextMenu(currentWebView));
        }
    }

    /**
     * Runs from a delayed post, so the activity is checked again because it may have started
     * finishing in the meantime.
     */
    private void showPage(ArticlePage page, Boolean isShareShow) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (page == null || page.webView == null) {
            return;
        }
        ColumnWebView webView = page.webView;
        // When the network monitor reports no connection, the activity shows the no-network error
        // instead of the page.
        if (isLoggedIn()) {
            webView.setActivity(activity);
            // A preloaded web view without an error keeps its content; any other view loads the
            // article URL. The preload flag is then cleared, so later calls reload.
            if (!webView.isPreload() || webView.hasPageError()) {
                webView.loadArticleUrl("https://www.article-site.example/read/app/" + page.articleId);
            }
            webView.setPreload(false);
            // bindWebProxy creates page.bridge through getOrCreateBridge, so it has to run before
            // page.bridge.loadUserInfo below.
            bindWebProxy(page);
            bindJsBridge(page);
            String eventSchema = ColumnEventBus.getEventSchema(page.source, page.sourceType);
            activity.initWebHelper();
            // 1 when the share panel is shown, otherwise 2.
            int shareType = isShareShow ? 1 : 2;
            page.bridge.loadUserInfo(eventSchema, shareType);
        } else {
            activity.onLoadFailed(ColumnLoadErrorPage.TYPE_NO_NETWORK);
        }
    }

    private void bindWebProxy(ArticlePage page) {
        WebProxy webProxy = page.webView.getWebProxy();
        webProxy.setShareController(getOrCreateBridge(page));
        webProxy.setActivity(activity);
    }

    private void bindJsBridge(ArticlePage page) {
        if (page.webView.getColumnDetailJsBridgeBehavior() != null) {
            page.webView.getColumnDetailJsBridgeBehavior().setActivity(activity);
            page.webView.getColumnDetailJsBridgeBehavior().setArticleId(page.articleId);
        }
    }

    /**
     * The bridge is created once per page and takes page.shareHelper, so prepareWebView must have
     * set the helper first.
     */
    private ShareController getOrCreateBridge(ArticlePage page) {
        if (page.bridge == null) {
            ColumnWebView webView = page.webView;
            page.bridge = ColumnDetailPresenter.create(activity, webView);
            page.bridge.setArticleId(page.articleId);
            page.bridge.setAuthorMid(activity.getFromTime());
            page.bridge.setActivity(page.shareHelper);
        }
        return page.bridge;
    }

    private boolean isLoggedIn() {
        return NetworkMonitor.getInstance().isOnlineNetwork();
    }

    @Override
    public void onPageScrolled(int position, float percentOffset, int offsetPixels) {
        if (getScrollListener() != null) {
            getScrollListener().onPageScrollStateChanged(1, percentOffset);
        }
        // An offset that did not grow counts as backward; scrolled only notes that some movement
        // happened.
        scrollingBackward = offsetPixels <= lastScrollY;
        lastScrollY = offsetPixels;
        if (offsetPixels > 0) {
            scrolled = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter.getPageAt(position) != null) {
            if (adapter.getPageAt(position).webView != null) {
                adapter.getPageAt(position).webView.beginLoadTiming(false);
            }

            // Only swipes end the previous article's view and start a new one. The end report
            // includes readDuration only while pvPending is still set by startReadTimer, then
            // pvPending is cleared, so later swipes report 0. getPvTime runs before
            // setPvSource(SOURCE_SELECT), so the end uses the earlier timestamp.
            if (scrolled) {
                swipeNavigated = true;
                // For example, selecting 1073741825 after a forward swipe gives 1073741824 as the
                // page left behind; a backward swipe to 1073741823 also gives 1073741824.
                int prevPosition = scrollingBackward ? position + 1 : position - 1;
                pvParams.clear();
                pvParams.put(READ_ID_KEY, adapter.getPageAt(prevPosition).articleId + "");
                ForegroundMonitor2.reportPageEnd(READ_TRACK_KEY, pvPending ? readDuration : 0, getPvTime(), pvParams);
                pvPending = false;
                selectTime = System.currentTimeMillis() + "";
                setPvSource(SOURCE_SELECT);
                ForegroundMonitor2.reportPageStart(READ_TRACK_KEY, 0, selectTime, pvParams);
            }
            ArticlePage currentPage = getCurrentPage();
            if (currentPage != null && currentPage.webView != null) {
                // A higher position than currentKey counts as moving left (true); the article now
                // at this position is recorded first.
                if (directionListener != null && currentKey != position) {
                    scrollOffsets.put(position, currentPage.articleId);
                    directionListener.onDirectionChanged(currentKey < position);
                    currentKey = position;
                }
                notifyScrollChanged(currentPage.webView);
            }
            // The page object is found again by position because getCurrentPage depends on the
            // pager's current item, which may differ.
            adapter.getPageAt(position).lastSelectedTime = System.currentTimeMillis();
        }
    }

    /**
     * Moves the toolbar behavior to the web view's current vertical scroll and sends state 3.
     */
    public void notifyScrollChanged(ColumnWebView webView) {
        if (getScrollListener() != null) {
            int x = webView.getScrollY();
            getScrollListener().scrollTo(x);
            getScrollListener().onPageScrollStateChanged(3, 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                viewPager.setAllowChangeScrollState(false);
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                viewPager.setAllowChangeScrollState(true);
                break;

            case ViewPager.SCROLL_STATE_IDLE:
                viewPager.setAllowChangeScrollState(true);
                if (getScrollListener() != null) {
                    getScrollListener().onPageScrollStateChanged(2, 0);
                }
                break;
        }
    }

    /**
     * Returns null when there is no current web view or its listener is not a
     * ScrollToolbarBehavior; every caller checks for null.
     */
    public ColumnWebView.ScrollToolbarBehavior getScrollListener() {
        ArticlePage currentPage = getCurrentPage();
        if (currentPage != null && currentPage.webView != null) {
            ColumnWebView.ScrollListener scrollListener = currentPage.webView.getOnScrollListener();
            if (scrollListener instanceof ColumnWebView.ScrollToolbarBehavior) {
                return (ColumnWebView.ScrollToolbarBehavior) scrollListener;
            }
        }
        return null;
    }

    public ArticlePage getCurrentPage() {
        // Because getPageAt wraps, the current item ±1 gives the two neighbours in the three-page
        // ring.
        return (adapter == null || viewPager == null) ? null : adapter.getPageAt(viewPager.getCurrentItem());
    }

    public ArticlePage getPreviousPage() {
        return (adapter == null || viewPager == null) ? null : adapter.getPageAt(viewPager.getCurrentItem() - 1);
    }

    public ArticlePage getNextPage() {
        return (adapter == null || viewPager == null) ? null : adapter.getPageAt(viewPager.getCurrentItem() + 1);
    }

    /**
     * For current item 1073741824 and left, key 1073741823 is read. A recorded ID such as 42 wins
     * over newValue; with no record, 0 comes back and newValue is returned.
     */
    public long getSavedOffset(boolean left, long newValue) {
        Long savedValue = 0L;
        if (adapter != null && viewPager != null) {
            savedValue = scrollOffsets.get(viewPager.getCurrentItem() + (left ? -1 : 1), 0L);
        }
        return savedValue != 0 ? savedValue : newValue;
    }

    /**
     * Builds the page's container and web view only once. It returns false only when creating the
     * web view threw; the container is still inflated in that case.
     */
    private boolean ensureWebView(ArticlePage page) {
        if (page.webView == null) {
            page.container = (ViewGroup) LayoutInflater.from(context).inflate(ColumnResources.layout.bili_column_detail_left_right, null, false);
            // A preloaded view is taken from the pool by article URL; side pages made by initPages
            // still have ID 0 here.
            WebView preloadWebView = PreloadWebViewPool.getInstance().takeWebView("https://www.article-site.example/read/app/" + page.articleId);
            try {
                if (preloadWebView instanceof ColumnWebView) {
                    page.webView = (ColumnWebView) preloadWebView;
                } else {
                    page.webView = new ColumnWebView(context.getApplicationContext());
                    page.webView.release();
                }
            } catch (Exception e) {
                page.webView = null;
            }
            if (page.webView != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                page.webView.setLayoutParams(params);
                // At this point the listener comes from whatever page is current, and it may be
                // null.
                page.webView.setOnScrollChangedListener(getScrollListener());
                page.container.addView(page.webView);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every recorded position and keeps only the given ID at the current key.
     */
    public void setScrollOffset(long articleId) {
        if (scrollOffsets != null) {
            scrollOffsets.clear();
            scrollOffsets.put(currentKey, articleId);
        }
    }

    private int readDuration = 0;
    private boolean pvPending;

    /**
     * Arms pvPending so the first swipe's end report carries this duration, and starts the enter
     * view.
     */
    public void startReadTimer(int seconds) {
        readDuration = seconds;
        pvPending = true;
        enterTime = System.currentTimeMillis() + "";
        setPvSource(SOURCE_ENTER);
        ForegroundMonitor2.reportPageStart(READ_TRACK_KEY, readDuration, enterTime, pvParams);
    }

    /**
     * Reports zero duration when a swipe already ended the timed view, then resets both swipe
     * flags.
     */
    public void sendPvReport() {
        pvParams.clear();
        pvParams.put(READ_ID_KEY, adapter.getPageAt(viewPager.getCurrentItem()).articleId + "");
        ForegroundMonitor2.reportPageEnd(READ_TRACK_KEY, swipeNavigated ? 0 : readDuration, getPvTime(), pvParams);
        swipeNavigated = false;
        scrolled = false;
    }

    /**
     * Ends the current article's view, then starts a new one stamped with the leave time.
     * getPvTime is read before the source switches to SOURCE_LEAVE.
     */
    public void sendPvLeave() {
        pvParams.clear();
        pvParams.put(READ_ID_KEY, getCurrentPage().articleId + "");
        ForegroundMonitor2.reportPageEnd(READ_TRACK_KEY, readDuration, getPvTime(), pvParams);

        leaveTime = System.currentTimeMillis() + "";
        setPvSource(SOURCE_LEAVE);
        ForegroundMonitor2.reportPageStart(READ_TRACK_KEY, 0, leaveTime, pvParams);

        if (getCurrentPage() != null && getCurrentPage().webView != null) {
            getCurrentPage().webView.beginLoadTiming(false);
        }
    }

    /**
     * Detaches share delegates from all pages, then unhooks this controller and clears the pager's
     * child views.
     */
    public void release() {
        if (adapter != null && adapter.getPages() != null) {
            for (ArticlePage page : adapter.getPages()) {
                if (page.webView != null) {
                    page.webView.detachShareDelegate();
                }
            }
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeAllViews();
        }
    }

    @Override
    public boolean onScrollEdge(boolean atFirstPage) {
        if (atFirstPage) {
            ArticlePage prev = getPreviousPage();
            return prev != null ? prev.hasContent : false;
        } else {
            ArticlePage next = getNextPage();
            return next != null ? next.hasContent : false;
        }
    }

    private void setPvSource(int pvSource) {
        this.pvSource = pvSource;
    }

    /**
     * Any unknown source falls back to the enter time.
     */
    private String getPvTime() {
        String time;
        switch (pvSource) {
            case SOURCE_SELECT:
                time = selectTime;
                break;
            case SOURCE_LEAVE:
                time = leaveTime;
                break;
            case SOURCE_ENTER:
            default:
                time = enterTime;
                break;
        }
        return time;
    }

    /**
     * IDs recorded for neighbouring positions take precedence over the given ones.
     */
    public void updateAdjacent(long prevId, long nextId) {
        updateSlide(getSavedOffset(true, prevId), getPreviousPage());
        updateSlide(getSavedOffset(false, nextId), getNextPage());
    }

    private void updateSlide(long articleId, ArticlePage page) {
        if (page != null) {
            // A non-positive ID only marks the page empty. The same ID leaves the page untouched,
            // and a new ID resets the page and reloads it through prepareWebView, whose page
            // display is delayed by 50 ms.
            if (articleId <= 0) {
                page.hasContent = false;
            } else {
                page.hasContent = true;
                if (page.articleId != articleId) {
                    page.loadPending = false;
                    page.source = "articleSlide";
                    page.articleId = articleId;

                    if (page.bridge != null) {
                        page.bridge.setArticleId(page.articleId);
                    }
                    // The web view is reset before prepareWebView binds and loads the new article.
                    activity.resetWebView(page.webView);

                    prepareWebView(page, false, false);
                }
            }
        }
    }
}
