/*
 * Shows one home tab's feed in a two-column RecyclerView, loads it through a HomeSubViewModel and
 * reports the visible items. Setup runs in a fixed order: onCreate reads the tab type and test
 * type, onViewCreated builds the view model, views, list and trackers, and onActivityCreated
 * subscribes to the LiveData. Feed data comes either from the view model or from feedsLiveData,
 * which outside code fills through its getter. Both sources pass through onFeedsChanged, which
 * picks an error, empty or finished state and updates the adapter. After each update, or when the
 * tab becomes visible, the visible range is computed and sent as jump-URL and exposure reports.
 */
package com.mall.ui.home2.view;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.ArticleLikeRepository;
import app.player.ForegroundMonitor2;
import app.player.HomeDataRepository;
import app.player.HomeFeedAdapter;
import app.player.ResourceIds10;
import app.player.ThemeUtils;
import app.player.UiUtils;
import app.player.ViewVisibilityCalculator;

import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.home2.bean.HomeFeedTemplateIdEnum;
import com.mall.domain.home2.bean.HomeFeedsBean;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.ItemVisibilityTracker;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.ScrollItemTracker;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.home2.event.HomeSubViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页 Tab 下innerFragment基类
 */
public class HomeSubFragment extends MallBaseFragment
        implements ScrollItemTracker.OnVisibleRangeListener, ItemVisibilityTracker.ItemVisibilityListener,
        HomeFragmentV2.ParamsCallback {
    /**
     * Tab kind read from the arguments; the value 2 makes updateStyle use its alternate colours
     * and hide the gradient.
     */
    protected int tabType;
    protected View gradientView;
    protected ImageView shadeView;
    protected FlingRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected HomeFeedAdapter adapter;
    protected HomeSubViewModel viewModel;
    /**
     * Feeds pushed from outside this fragment; they are observed as source 0, while view model
     * feeds are source 1.
     */
    protected MutableLiveData<HomeFeedsBean> feedsLiveData = new MutableLiveData<>();
    protected MutableLiveData<Boolean> scrollToTopLiveData = new MutableLiveData<>();
    /**
     * Any value posted here triggers onReload, which ignores its argument.
     */
    protected MutableLiveData<Boolean> reloadLiveData = new MutableLiveData<>();
    protected MutableLiveData<Boolean> shadeVisibleLiveData = new MutableLiveData<>();
    protected HomeFragmentV2.ScrollListener scrollListener;
    protected int feedAbtestType;
    public String fromSource = "";
    public String msource = "";
    /**
     * Set at the end of onCreate, so setUserVisibleHint does nothing if it arrives before
     * creation.
     */
    private boolean isCreated = false;

    /**
     * Packs both types into the arguments, where onCreate reads them back.
     */
    public static HomeSubFragment newInstance(int tabType, int feedAbtestType) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_type", tabType);
        bundle.putInt("feed_abtest_type", feedAbtestType);
        HomeSubFragment fragment = new HomeSubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also saved here so that onCreate can fall back to them.
        outState.putInt("tab_type", tabType);
        outState.putInt("feed_abtest_type", feedAbtestType);
    }

    @Override
    public BizContext getReportContext() {
        return MallContext.getInstance();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public String getReportExtra() {
        return null;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public Bundle getExtraArguments() {
        return null;
    }

    @Override
    public boolean needsRefreshOnResume() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 marks a key that is missing from the arguments.
            tabType = bundle.getInt("tab_type", -1);
            feedAbtestType = bundle.getInt("feed_abtest_type", -1);
        }
        // Saved state is read only when arguments exist but lack tab_type. With no arguments at
        // all, tabType keeps its default 0 and this branch is skipped.
        if (tabType == -1 && savedInstanceState != null) {
            tabType = savedInstanceState.getInt("tab_type", 0);
            feedAbtestType = savedInstanceState.getInt("feed_abtest_type", 0);
        }
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ForegroundMonitor2.getInstance().onVisibilityChanged(this, isVisibleToUser);
        if (isCreated && isVisibleToUser) {
            // Loads only when there is no adapter or it holds no feeds yet, so returning to a
            // filled tab does not reload it.
            if (viewModel != null && (adapter == null || adapter.getFeedCount() == 0)) {
                viewModel.loadFeeds(tabType, feedAbtestType);
            }
            // Posted so both reports run after pending layout, when the visible positions are
            // current.
            recyclerView.post(() -> dispatchJumpReport());
            recyclerView.post(() -> dispatchExposureReport());
        }
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    protected View inflateContent(LayoutInflater inflater, @NonNull ViewGroup container) {
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself.
        View view = inflater.inflate(ResourceIds10.LayoutRes2.mall_home_tab_layout, container);
        return view;
    }

    @Override
    protected void onContentReady(View rootView) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes here because observeLiveData reads viewModel, which onViewCreated has already
        // created.
        observeLiveData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViewModel must come before initRecyclerView, whose adapter takes the view model.
        // bindViews must come before updateStyle, which reads refreshLayout and gradientView. Both
        // trackers need the recyclerView that initRecyclerView sets.
        initViewModel();
        bindViews(view);
        initRecyclerView(view);
        bindScrollTracker();
        bindImpressionTracker();
        updateStyle();
    }

    private void observeLiveData() {
        // Both are seeded with false before observing, so new observers first receive false.
        // scrollToTop ignores that value, but onReload still runs on it.
        scrollToTopLiveData.setValue(false);
        reloadLiveData.setValue(false);
        // The numbers 0 and 1 tell the adapter which source sent the data.
        feedsLiveData.observe(this, (data) -> onFeedsChanged(0, data));
        viewModel.getFeedsData().observe(this, (data) -> onFeedsChanged(1, data));
        viewModel.getToastData().observe(this, (state) -> onLoadState(state));
        scrollToTopLiveData.observe(this, (toTop) -> scrollToTop(toTop));
        reloadLiveData.observe(this, this::onReload);
        shadeVisibleLiveData.observe(this, (isVisible) -> setShadeVisible(isVisible));
    }

    /**
     * Restyles the views, resets the tips view and refreshes the adapter, whatever value arrives.
     */
    public void onReload(Boolean reload) {
        updateStyle();
        tipsView.reset();
        refreshAdapter();
    }

    protected void refreshAdapter() {
        adapter.refreshFeeds();
    }

    private void setShadeVisible(boolean isVisible) {
        shadeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches an ItemVisibilityTracker that reports back through this fragment's
     * ItemVisibilityListener methods.
     */
    private void bindScrollTracker() {
        ItemVisibilityTracker tracker = new ItemVisibilityTracker();
        tracker.setListener(this);
        tracker.attachToRecyclerView(recyclerView);
    }

    /**
     * Attaches a ScrollItemTracker that reports visible ranges to this fragment as its
     * OnVisibleRangeListener.
     */
    private void bindImpressionTracker() {
        ScrollItemTracker tracker = new ScrollItemTracker();
        tracker.setListener(this);
        tracker.attachToRecyclerView(recyclerView);
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ResourceIds10.IdRes2.mall_home_sub_list_refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), ResourceIds10.ColorRes2.theme_color_secondary));
        // The pull gesture stays off, but setRefreshingState still shows the spinner during loads.
        refreshLayout.setEnabled(false);
        gradientView = view.findViewById(ResourceIds10.IdRes2.v_gradient);
        shadeView = (ImageView) view.findViewById(ResourceIds10.IdRes2.tab_shade);
        // Stays hidden until shadeVisibleLiveData says otherwise.
        shadeView.setVisibility(View.GONE);
    }

    private void initViewModel() {
        // The view model is scoped to this fragment, so the same instance comes back while the
        // fragment lives; its repositories are set again on every call.
        viewModel = ViewModelProviders.of(this).get(HomeSubViewModel.class);
        viewModel.setRepositories(new HomeDataRepository(), new ArticleLikeRepository());
    }

    private void initRecyclerView(View view) {
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView = (FlingRecyclerView) view.findViewById(ResourceIds10.IdRes2.tab_recycler);
        adapter = new HomeFeedAdapter(this, viewModel, tabType, feedAbtestType);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without an item animator, feed updates redraw with no change animations. Fixed size
        // tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        addScrollListeners();
    }

    protected void addScrollListeners() {
        // Requests the next page on load-more and forwards each vertical scroll delta to
        // scrollListener when one is set.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                if (viewModel != null) {
                    viewModel.loadMoreFeeds(tabType, feedAbtestType);
                }
            }

            @Override
            public void onHasMoreChanged(boolean hasMore) {
                // The adapter's scrolling flag simply mirrors hasMore.
                if (hasMore) {
                    adapter.setScrolling(true);
                } else {
                    adapter.setScrolling(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dy) {
                super.onScrolled(recyclerView, dy);
                if (scrollListener != null) {
                    scrollListener.onScrolled(dy);
                }
            }
        });
    }

    private void onLoadState(String state) {
        // A null state is treated as FINISH; any string other than the four cases below is
        // ignored.
        if (state == null) {
            state = "FINISH";
        }

        switch (state) {
            case "EMPTY":
                setRefreshingState(false);
                showEmptyState((String) null, (String) null);
                // EMPTY and ERROR both show the tips view after setting their status view.
                showTips();
                break;
            case "FINISH":
                setRefreshingState(false);
                hideStatusView();
                break;
            case "LOAD":
                hideStatusView();
                setRefreshingState(true);
                break;
            case "ERROR":
                setRefreshingState(false);
                showErrorView();
                showTips();
                break;
        }
    }

    private void showTips() {
        int topMargin = UiUtils.getDimensionPixelSize(ResourceIds10.DimenRes.mall_home_sub_tips_top_margin);
        tipsView.show(topMargin);
    }

    private void setRefreshingState(boolean refreshing) {
        // Guards against calls that arrive before bindViews has run.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Chooses the page state from the new data and the adapter's current count. It is an error
     * when the data is null, or belongs to another tab, while the adapter is empty. It is empty
     * when the data has a null or empty list while the adapter is empty. Otherwise the data goes
     * to the adapter, even null or empty data when feeds are already shown. For example, an empty
     * list for this tab over 5 shown feeds gives FINISH and calls updateFeeds, while the same list
     * over 0 feeds gives EMPTY.
     */
    private void onFeedsChanged(int type, HomeFeedsBean feedsBean) {
        boolean isFeedsEmpty = feedsBean != null && (feedsBean.getList() == null || feedsBean.getList().size() == 0);
        boolean isError = (feedsBean == null || feedsBean.getFeedType() != tabType) && adapter.getFeedCount() == 0;
        boolean isFeedsValid = !isError && !(isFeedsEmpty && adapter.getFeedCount() == 0);

        if (isError) {
            onLoadState("ERROR");
        } else if (!isFeedsValid) {
            onLoadState("EMPTY");
        } else {
            onLoadState("FINISH");

            adapter.updateFeeds(type, feedsBean);

            // Both reports run after the update has been laid out.
            recyclerView.post(() -> dispatchJumpReport());
            recyclerView.post(() -> dispatchExposureReport());
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the grid from createLayoutManager takes
     * the first branch. A manager of neither kind reports nothing.
     */
    private void dispatchJumpReport() {
        int startPosition;
        int endPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Both positions are -1 when nothing is visible, and reportJumpUrls rejects that
            // range.
            startPosition = linearLayoutManager.findFirstVisibleItemPosition();
            endPosition = linearLayoutManager.findLastVisibleItemPosition();
            reportJumpUrls(startPosition, endPosition);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Arrays of length 2 match a two-span staggered layout. The range runs from the
            // smaller first value to the larger last value; for example, first {4, 3} and last {9,
            // 10} give 3..10. A span with no visible item (-1) is passed over.
            int[] fVPositions = new int[2];
            int[] lVPositions = new int[2];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(fVPositions);
            staggeredGridLayoutManager.findLastVisibleItemPositions(lVPositions);
            startPosition = firstVisible(fVPositions);
            endPosition = lVPositions[0] > lVPositions[1] ? lVPositions[0] : lVPositions[1];
            reportJumpUrls(startPosition, endPosition);
        }
    }

    /**
     * Uses the same range calculation as dispatchJumpReport, but treats any non-linear manager as
     * staggered and sends the range to onItemsVisible.
     */
    private void dispatchExposureReport() {
        int startPosition = 0;
        int endPosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            startPosition = linearLayoutManager.findFirstVisibleItemPosition();
            endPosition = linearLayoutManager.findLastVisibleItemPosition();
        } else {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] fVPositions = new int[2];
            int[] lVPositions = new int[2];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(fVPositions);
            staggeredGridLayoutManager.findLastVisibleItemPositions(lVPositions);
            startPosition = firstVisible(fVPositions);
            endPosition = lVPositions[0] > lVPositions[1] ? lVPositions[0] : lVPositions[1];
        }
        onItemsVisible(startPosition, endPosition);
    }

    /** The smaller of the two spans' first positions; a span with no visible item (-1) is passed over. */
    private static int firstVisible(int[] fVPositions) {
        return fVPositions[0] < 0 || (fVPositions[1] >= 0 && fVPositions[0] > fVPositions[1]) ? fVPositions[1] : fVPositions[0];
    }

    private void scrollToTop(Boolean toTop) {
        // Only an explicit true scrolls; null and false do nothing.
        if (recyclerView != null && toTop != null && toTop) {
            recyclerView.scrollToPosition(0);
        }
    }


    public int getTabType() {
        return tabType;
    }

    /**
     * Outside code posts feeds here, and they reach onFeedsChanged as source 0.
     */
    public MutableLiveData<HomeFeedsBean> getFeedsLiveData() {
        return feedsLiveData;
    }

    /**
     * Posting true scrolls the list to position 0.
     */
    public MutableLiveData<Boolean> getScrollToTopLiveData() {
        return scrollToTopLiveData;
    }

    /**
     * Posting true shows the shade image and false hides it.
     */
    public MutableLiveData<Boolean> getShadeVisibleLiveData() {
        return shadeVisibleLiveData;
    }

    /**
     * Can be overridden; the default is a two-column grid.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return createGridLayoutManager();
    }

    @NonNull
    private GridLayoutManager createGridLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getAppContext(), 2, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 2;
                if (adapter == null || adapter.getTemplateId(position) < 0) {
                    return span;
                }
                HomeFeedTemplateIdEnum enums = HomeFeedTemplateIdEnum.getHomeFeedEnum(adapter.getTemplateId(position));
                if (enums == null) {
                    return span;
                }
                switch (enums) {
                    case SHOW:
                    case GOOD:
                    case INFO_ONE:
                        span = 1;
                        break;
                    default:
                        span = 2;
                }
                return span;
            }
        });
        return gridLayoutManager;
    }

    protected void updateStyle() {
        // Tab 2 uses gray or white and hides the gradient. Other tabs use the common night colour
        // or the tab background and show the gradient.
        if (tabType == 2) {
            refreshLayout.setBackgroundColor(isNightMode() ? UiUtils.getColor(ResourceIds10.ColorRes2.gray_light_4)
                    : UiUtils.getColor(ResourceIds10.ColorRes2.white));
            gradientView.setVisibility(View.GONE);
        } else {
            refreshLayout.setBackgroundColor(isNightMode() ? UiUtils.getColor(ResourceIds10.ColorRes2.mall_common_background_night)
                    : UiUtils.getColor(ResourceIds10.ColorRes2.mall_home_tab_fragment_bg));
            gradientView.setVisibility(View.VISIBLE);
        }
        // The drawable is set in both cases, so a hidden gradient already has the right drawable
        // when it is shown again.
        gradientView.setBackgroundDrawable(isNightMode() ? UiUtils.getDrawable(ResourceIds10.DrawableRes.mall_home_tab_fragment_top_bg_night)
                : UiUtils.getDrawable(ResourceIds10.DrawableRes.mall_home_tab_fragment_top_bg));
    }

    @Override
    public void onStateRetry(String pageStatus) {
        // Only an ERROR page retries; other statuses are ignored.
        if ("ERROR".equals(pageStatus) && viewModel != null) {
            viewModel.retryLoad(tabType, feedAbtestType);
        }
    }

    @Override
    public void reportJumpUrls(int start, int end) {
        ArrayList<String> urls = new ArrayList<>();
        List<HomeFeedsListBean> feeds = adapter.getFeeds();
        // Nothing is reported unless start..end lies inside the feed list. With 10 feeds, the
        // range 2..4 passes and 8..10 is skipped. A passing range is reported even if no URLs were
        // collected.
        if (feeds != null && feeds.size() != 0 && start >= 0 && end < feeds.size()) {
            for (int i = start; i <= end; i++) {
                // Each feed can add up to two URLs, its main and its UGC jump URL. Each is
                // resolved, then themed, and dropped if it ends up empty.
                HomeFeedsListBean feed = feeds.get(i);
                if (feed != null) {
                    String jumpUrl = feed.getJumpUrlForNa();
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        String resolveUrl = resolveJumpUrl(jumpUrl);
                        resolveUrl = MallUrlResolver.applyThemeToUrl(resolveUrl);
                        if (!TextUtils.isEmpty(resolveUrl)) {
                            urls.add(resolveUrl);
                        }
                    }
                    String ugcJumpUrl = feed.getUgcJumpUrlForNa();
                    if (!TextUtils.isEmpty(ugcJumpUrl)) {
                        String resolveUgcJumpUrl = resolveJumpUrl(ugcJumpUrl);
                        resolveUgcJumpUrl = MallUrlResolver.applyThemeToUrl(resolveUgcJumpUrl);
                        if (!TextUtils.isEmpty(resolveUgcJumpUrl)) {
                            urls.add(resolveUgcJumpUrl);
                        }
                    }
                }
            }
            reportUrls(urls, 0);
        }
    }

    @Override
    public void onItemsVisible(int start, int end) {
        if (recyclerView == null) {
            return;
        }
        // Calls onShow on every tips holder in the range with more than half of its area visible.
        // This runs on every dispatch, so onShow can fire more than once.
        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                double visibleAreaRatio = ViewVisibilityCalculator.INSTANCE.visibleAreaRatio(holder.itemView);
                if (visibleAreaRatio > 0.5f && holder instanceof TipsViewHolder) {
                    ((TipsViewHolder) holder).onShow();
                }
            }
        }
    }

    public void stopScrolling(boolean isFlingHeader) {
        if (recyclerView != null) {
            // Type 1 stops a non-touch (fling) nested scroll; the flag is then handed to
            // adapter.setAllHoldersActive.
            recyclerView.stopNestedScroll(1);
        }
        if (adapter != null) {
            adapter.setAllHoldersActive(isFlingHeader);
        }
    }

    protected void setScrollListener2(HomeFragmentV2.ScrollListener scrollListener2) {
        this.scrollListener = scrollListener2;
    }

    @Override
    public void onParams(@Nullable Map<String, Object> params) {
        // Copies from and msource into both the local field and the report field only when the new
        // value is non-empty and differs from the current one. A key mapped to null becomes the
        // text "null" through String.valueOf.
        if (params != null) {

            if (params.containsKey("from")) {
                String from = String.valueOf(params.get("from"));
                if (!TextUtils.isEmpty(from) && !from.equals(fromSource)) {
                    fromSource = from;
                    reportFrom = fromSource;
                }
            }
            if (params.containsKey("msource")) {
                String msource = String.valueOf(params.get("msource"));
                if (!TextUtils.isEmpty(msource) && !msource.equals(this.msource)) {
                    this.msource = msource;
                    reportMsource = this.msource;
                }
            }
        }
    }
}
