/*
 * Builds the mall home screen: a collapsing app bar holding a category grid, a block grid, a
 * banner, a notice flipper and a search-hint flipper, above a tab strip and a ViewPager of feed
 * sub-fragments. onViewCreated wires the views in a fixed order, then routes each HomeViewModel
 * LiveData stream to one render method and asks for a first refresh. A single app bar offset
 * listener keeps pull-to-refresh, the collapsed state, the sub-fragment shades, the back-to-top
 * tip and the flippers in step with scrolling. The splash and guide overlays are added to the
 * activity's content frame; shared flags keep them from overlapping, and KeyValueStore timestamps
 * limit how often each one shows. The host's onShow/onHide calls start and stop the moving parts,
 * and the displayed search index is kept in lastSearchIndex and in preferences so a rebuild can
 * return to it.
 */
package com.mall.ui.home2.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.player.BarUtils;
import app.player.ErrorReporter2;
import app.player.FormatUtils;
import app.player.HandlerFactory;
import app.player.HomeBannerHolder2;
import app.player.HomeCategoryAdapter;
import app.player.HomeDataRepository;
import common.KeyValueStore;
import app.player.MallFragmentPagerAdapter;
import app.player.MallStatisticsReporter;
import app.player.ModUpdateInfo;
import common.ResourceIds;
import com.mall.base.ScreenUtils;
import app.player.StatisticsReporter;
import app.player.StatusBarUtils;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.home2.bean.HomeBlockBean;
import com.mall.domain.home2.bean.HomeCategoryBean;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeEntryListBean;
import com.mall.domain.home2.bean.HomeFeedTabBean;
import com.mall.domain.home2.bean.HomeFeedsBean;
import com.mall.domain.home2.bean.HomeFloatingBean;
import com.mall.domain.home2.bean.HomeGuideBean;
import com.mall.domain.home2.bean.HomeNoticeBean;
import com.mall.domain.home2.bean.HomeSearchUrlBean;
import com.mall.domain.home2.bean.HomeSplashBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.MallHomeBehavior;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeDataCache;
import com.mall.ui.home2.event.HomeViewModel;
import com.mall.ui.widget.HomePageTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragmentV2 extends MallBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults are applied only when the value is empty, so a value that is already set
        // before this point is kept.
        if (TextUtils.isEmpty(mainFrom)) {
            mainFrom = "mall_home_tab";
        }

        if (TextUtils.isEmpty(mainSource)) {
            mainSource = "bilibiliapp";
        }
        // Both keys are written into the host activity's intent so that other code reading that
        // intent sees the same values; the null checks skip this when the fragment has no activity
        // or the activity has no intent.
        if (getActivity() != null && getActivity().getIntent() != null) {
            getActivity().getIntent().putExtra("mall_main_from_key", mainFrom);
        }
        if (getActivity() != null && getActivity().getIntent() != null) {
            getActivity().getIntent().putExtra("mall_main_source_key", mainSource);
        }
    }

    static final void ignoreResource(ModResource resource) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container; the caller that receives it places it.
        return inflater.inflate(ResourceIds.LayoutRes.mall_home_fragment_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The init order matters: the view model must exist before observeViewModel and reloadData
        // run, initAppBar must come before initAppBarBehavior because it reads appBarLayout's
        // layout params, and initViewPager must come before applyTheme, whose tab strip and page
        // steps use tabStrip and pagerAdapter without a null check.
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        initToolbarEntry(view);
        initSwipeRefresh(view);
        initAppBar(view);
        initAppBarBehavior(view);
        initViewPager(view);
        initCategoryRecycler(view);
        initBlocksRecycler(view);
        initAnnounce(view);
        initBanner(view);
        initSearchBar(view);
        initBackToTop(view);
        initFloatingEntry(view);
        applyTheme(isNightTheme());
        observeViewModel();
        reloadData();
        saveNotchInfo();
        // Asks for a new layout pass of the app bar once all of its children have been set up.
        appBarLayout.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs the view model's staleness check for the current tab's feed type; when
        // that check reports a refresh, all pages scroll up and the app bar expands.
        refreshIfSelected();
    }

    private void initToolbarEntry(View view) {
        // The list is looked up only when not embedded; when embedded it stays null, and
        // renderToolbarEntries then adds nothing.
        if (!embedded) {
            toolbarEntryList = view.findViewById(ResourceIds.IdRes.toolbar_entry_list);
        }
    }

    private void initAnnounce(View view) {
        announceLayout = view.findViewById(ResourceIds.IdRes.mall_home_announce_layout);
        // The notice view is inflated but not attached; renderAnnouncements adds it to
        // announceLayout only when there are notices, and takes it out otherwise.
        announceView = LayoutInflater.from(getHostContext()).inflate(ResourceIds.LayoutRes.mall_home_announce, announceLayout, false);
        announceFlipper = announceView.findViewById(ResourceIds.IdRes.mall_home_notice_viewflipper);
        noticeImage = announceView.findViewById(ResourceIds.IdRes.mall_home_notice_imag);
        announceContainer = announceView.findViewById(ResourceIds.IdRes.mall_home_notice_layout);
    }

    private void initSearchBar(View view) {
        searchRootLayout = view.findViewById(ResourceIds.IdRes.mall_home_search_root_layout);
        // The search bar is also inflated detached; renderSearchBar attaches it only when there is
        // a mall search URL and at least one title.
        searchBarView = LayoutInflater.from(getHostContext()).inflate(ResourceIds.LayoutRes.mall_home_search_bar_filpper, searchRootLayout, false);
        searchFlipperLayout = searchBarView.findViewById(ResourceIds.IdRes.mall_home_search_filpper_layout);
        searchFlipper = searchBarView.findViewById(ResourceIds.IdRes.mall_home_search_viewflipper);
    }

    private void initBlocksRecycler(View view) {
        blocksRecycler = view.findViewById(ResourceIds.IdRes.home_blocks_recycler);
        // The same adapter class serves both grids and is told apart by the integer argument (1
        // here, 0 for categories).
        blockAdapter = new HomeCategoryAdapter(this, 1);
        // Blocks always use three columns; only the category grid's span count is changed later,
        // by renderCategories.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        blocksRecycler.setLayoutManager(layoutManager);
        blocksRecycler.setAdapter(blockAdapter);
    }

    private void initCategoryRecycler(View view) {
        categoryRecycler = view.findViewById(ResourceIds.IdRes.home_category_recycler);
        categoryAdapter = new HomeCategoryAdapter(this, 0);
        // Five columns is the starting count; renderCategories replaces it with the data's
        // tabColumnNums when that is positive and sets it back to 5 when it is 0.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostContext(), 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
    }

    private void initBanner(View view) {
        bannerContainer = view.findViewById(ResourceIds.IdRes.mall_home_banner_container);
        // The banner holder gets the whole root view and this fragment; bannerContainer is kept
        // separately because renderBanners rewrites its margins.
        bannerHelper = new HomeBannerHolder2(view, this);
    }

    private void reloadData() {
        if (viewModel != null) {
            // Results do not come back from this call but through the LiveData observers
            // registered in observeViewModel.
            viewModel.refresh();
        }
    }

    private void initSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(ResourceIds.IdRes.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), ResourceIds.ColorRes.theme_color_secondary));
        // On a pull, both statistics systems are told first; then the search flipper's shown
        // index, which renderSearchBar stores as an Integer tag, is saved to lastSearchIndex so
        // the rebuild after the reload can show the same hint; last, the reload runs for the
        // selected tab's feed type.
        swipeRefresh.setOnRefreshListener(() -> {
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_home_refresh_pull, null);
            MallStatisticsReporter.INSTANCE.trackPageView(ResourceIds.StringRes.mall_home_refresh_pull_v3, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            if (searchFlipper != null && searchFlipper.getCurrentView() != null && searchFlipper.getCurrentView().getTag() instanceof Integer) {
                lastSearchIndex = (Integer) searchFlipper.getCurrentView().getTag();
            }
            viewModel.reload(selectedTabId);
        });
    }

    private void initBackToTop(View view) {
        // checkAndClearBottomTips is the left operand, so it runs on every call whether or not the
        // fragment is embedded; the tip view is bound only when it returns true and the fragment
        // is embedded, and otherwise stays null, which makes showBackToTopTips do nothing.
        if (HomeDataCache.getInstance().checkAndClearBottomTips() && embedded) {
            backToTopTips = view.findViewById(ResourceIds.IdRes.bottom_back_to_top_tips);
        }
    }

    private void initFloatingEntry(View view) {
        floatingEntry = view.findViewById(ResourceIds.IdRes.mall_home_floating_entry);
        // The entry stays hidden until bindFloatingEntry receives non-null data.
        floatingEntry.setVisibility(View.GONE);

    }

    private void initViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // survives configuration changes; a new repository is still set on it each time the view
        // is created.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        viewModel.setRepository(new HomeDataRepository());
    }

    private void initAppBarBehavior(View view) {

        // The same listener goes to MallHomeBehavior here and to every feed sub-fragment through
        // bindScrollListener. Its value is named verticalOffset although the interface calls it
        // dy: 0 fades the floating entry back to full opacity, and any other value dims it to
        // half.
        scrollListener = verticalOffset -> {
            if (verticalOffset == 0) {
                setHeaderAlpha(1f);
            } else {
                setHeaderAlpha(0.5f);
            }
        };
        // The app bar's layout params must carry a MallHomeBehavior; another behavior type fails
        // the cast, and none gives a null behavior on the next line.
        MallHomeBehavior behavior = (MallHomeBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setScrollListener(scrollListener);
    }

    private void setHeaderAlpha(float alpha) {
        // headerAlpha holds the last target, so the repeated scroll callbacks that ask for the
        // same state do not restart the animation; only the values 1f and 0.5f are ever passed in.
        if (headerAlpha != alpha) {
            Animation animation;
            if (alpha == 1f) {
                animation = new AlphaAnimation(0.5f, 1f);
                // Fading in waits 500 ms and then runs for 300 ms, so the entry is fully opaque
                // 0.8 s after the offset returns to 0; fading out starts at once.
                animation.setStartOffset(500);
            } else {
                animation = new AlphaAnimation(1f, 0.5f);
            }
            animation.setDuration(300);
            // setFillAfter keeps the end alpha once the animation finishes; the view's own alpha
            // property is never changed.
            animation.setFillAfter(true);
            floatingEntry.startAnimation(animation);
            headerAlpha = alpha;
        }
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(ResourceIds.IdRes.viewPager);
        // Only an embedded fragment gives the pager a bottom margin, read from
        // mall_home_main_bottom_margin; otherwise the margin from the layout stays.
        if (embedded) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = UiUtils.getDimensionPixelSize(ResourceIds.DimenRes.mall_home_main_bottom_margin);
            viewPager.setLayoutParams(params);
        }
        pagerAdapter = new MallFragmentPagerAdapter<>(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so moving between nearby tabs
        // does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = view.findViewById(ResourceIds.IdRes.tabs);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selectedPage is the pager index, while selectedTabId, set below, is the feed
                // type of that page's fragment; the two can differ.
                selectedPage = position;
                if (pagerAdapter != null) {
                    HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(position);
                    // selectedTabId is the tab's feed type, or 0 when the page has no fragment
                    // yet. getParams and reloads use it.
                    selectedTabId = fragment != null ? fragment.getTabType() : 0;
                }

                // Every page gets told whether it is the selected one: the page at selectedPage
                // receives true and all others false.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (i == selectedPage) {
                        setTabVisible(i, true);
                    } else {
                        setTabVisible(i, false);
                    }
                }
                // The tab switch is reported to both statistics systems, with the page position as
                // "index".
                Map<String, String> arguments = new HashMap<>(2);
                arguments.put("index", FormatUtils.intToString(position));
                MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_feed_tab_click_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_feed_tab_click, arguments);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initAppBar(View view) {
        appCoordinator = (CoordinatorLayout) view.findViewById(ResourceIds.IdRes.home_coordinatorLayout);
        appBarLayout = view.findViewById(ResourceIds.IdRes.mall_home_app_bar);
        // The offset is 0 when the bar is fully expanded and falls to -totalScrollRange when it is
        // fully collapsed. Pull-to-refresh works only at 0; any upward scroll ends a running
        // refresh spinner and turns the gesture off.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset >= 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }

            if (appBarLayout != null) {
                // With a range of 600 px, an offset of -600 sums to 0 and marks the bar collapsed.
                // Once it is collapsed, any later offset above -600, for example -599, clears the
                // flag and scrolls every tab but the current one back to the top.
                if ((appBarLayout.getTotalScrollRange() + verticalOffset) == 0) {
                    appBarCollapsed = true;
                }
                if (appBarCollapsed && appBarLayout.getTotalScrollRange() + verticalOffset > 0) {
                    appBarCollapsed = false;
                    resetOtherTabsScroll(selectedPage);
                }
                // Runs on every offset change and pushes the current collapsed flag to each
                // sub-fragment's shade LiveData.
                updateShadeVisible(appBarCollapsed);
            }
            // The back-to-top tip and both flippers are checked again on every offset change, not
            // only when the collapsed state flips.
            showBackToTopTips(appBarLayout, verticalOffset);
            updateAnnounceVisibility();
            updateSearchVisibility();
        });
    }

    private void saveNotchInfo() {
        // The work runs later as a posted task, so the activity may by then be finishing or
        // destroyed; the first check returns early in that case, and isDestroyed is only asked on
        // API 17 and up, where it exists.
        HandlerFactory.post(2, () -> {
            try {
                if (getActivity() == null || getActivity().getWindow() == null || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) getActivity());
                int notchScreenHeight = UiUtils.getNotchHeight(getActivity().getWindow());

                boolean notchWindow = BarUtils.isNotchWindow(getActivity().getWindow());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 and up the stored height is the larger of the two: a 72 px status
                    // bar and an 80 px notch store 80. Below API 19 the raw notch height is kept.
                    notchScreenHeight = Math.max(statusBarHeight, notchScreenHeight);
                }
                // -1 means nothing has been saved yet, so the values are written only once: later
                // launches keep the first measurement, and isNotchWindow is written only together
                // with the height.
                if (sharedPrefs.getInt("screenNotchHeight", -1) == -1) {
                    sharedPrefs.putInt("screenNotchHeight", notchScreenHeight);
                    sharedPrefs.putBoolean("isNotchWindow", notchWindow);
                }
            } catch (Exception e) {
                // Any exception is reported and swallowed, so it never escapes the posted task.
                ErrorReporter2.report(e);
            }
        });
    }

    private void showBackToTopTips(AppBarLayout appBarLayout, int verticalOffset) {
        // The tip shows once the bar has scrolled past half its range; with a range of 600 that is
        // an offset below -300. bottomTipsShown makes it show only once per fragment instance, and
        // only when initBackToTop bound the view.
        if (-verticalOffset > appBarLayout.getTotalScrollRange() / 2 && !bottomTipsShown) {
            if (backToTopTips != null) {
                bottomTipsShown = true;
                backToTopTips.setVisibility(View.VISIBLE);
                // The tip hides again 3000 ms later; the delayed task checks the field again
                // because it may run after teardown.
                HandlerFactory.postDelayed(0, () -> {
                    if (backToTopTips != null) {
                        backToTopTips.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }


    private void observeViewModel() {
        if (viewModel != null) {
            // Each stream goes to exactly one method. The observers are bound to the fragment's
            // lifecycle, so they receive values only while it is at least started, and the latest
            // value is delivered again when it becomes active. Three streams carry HomeDataBeanV2
            // and feed the banner, the category grid and the feed tabs separately.
            viewModel.getStatusData().observe(this, this::handleLoadState);
            viewModel.getLoadingData().observe(this, this::setRefreshing);
            viewModel.getHomeDataLiveData().observe(this, this::renderBanners);
            viewModel.getBlocksData().observe(this, this::renderBlocks);
            viewModel.getFeedTabsData().observe(this, this::onHomeDataLoaded);
            viewModel.getEntriesData().observe(this, this::renderToolbarEntries);
            viewModel.getSearchUrlData().observe(this, this::renderSearchBar);
            viewModel.getHomeData().observe(this, this::renderCategories);
            viewModel.getNoticesData().observe(this, this::renderAnnouncements);
            viewModel.getFeedsData().observe(this, this::renderFeeds);
            viewModel.getGuideData().observe(this, this::showGuide);
            viewModel.getSplashData().observe(this, this::showSplash);
            viewModel.getFloatingData().observe(this, this::bindFloatingEntry);
        }
    }

    private void handleLoadState(String status) {
        // A null status is handled like FINISH. ERROR and EMPTY show the same empty state, and an
        // unknown string changes nothing; onRetry reloads only for "ERROR".
        if (status == null) {
            status = "FINISH";
        }
        switch (status) {
            case "LOAD":
                showLoading();
                break;
            case "ERROR":
                showToolbarEmpty();
                break;
            case "EMPTY":
                showToolbarEmpty();
                break;
            case "FINISH":
                showFinish();
                break;
        }
    }

    private void setRefreshing(Boolean isLoading) {
        // The Boolean is unboxed here, so the loading stream must not emit null.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(isLoading);
        }
    }

    /**
     * category
     */
    private void renderCategories(HomeDataBeanV2 data) {
        // A null or empty category list leaves the grid as it is; it is not cleared.
        if (data != null && data.getCategories() != null && data.getCategories().size() > 0) {
            // Every category's jump URL is resolved and themed, and the non-empty results are
            // handed to preloadUrls(urls, 0) before the grid is updated.
            ArrayList<String> urls = new ArrayList<>();
            for (HomeCategoryBean category : data.getCategories()) {
                if (category != null) {
                    String url = MallUrlResolver.applyThemeToUrl(resolveUrl(category.getJumpUrl()));
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
            }
            preloadUrls(urls, 0);
            // A positive tabColumnNums sets the span count (4 gives four icons per row), exactly 0
            // goes back to 5, and a negative value keeps the current count.
            if (data.getTabColumnNums() > 0 && categoryRecycler.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) categoryRecycler.getLayoutManager()).setSpanCount(data.getTabColumnNums());
            } else if (data.getTabColumnNums() == 0 && categoryRecycler.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) categoryRecycler.getLayoutManager()).setSpanCount(5);
            }
            if (categoryAdapter != null) {
                categoryAdapter.setItems(data.getCategories());
            }
        }
    }

    /**
     * block
     */
    private void renderBlocks(List<HomeBlockBean> blocks) {
        // Unlike the categories, a null or empty block list still reaches the adapter, so the
        // adapter decides how no blocks are shown.
        if (blocks != null) {
            ArrayList<String> urls = new ArrayList<>();
            for (HomeBlockBean block : blocks) {
                if (block != null) {
                    String url = MallUrlResolver.applyThemeToUrl(resolveUrl(block.getJumpUrl()));
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
            }
            preloadUrls(urls, 0);
        }
        if (blockAdapter != null) {
            blockAdapter.setItems(blocks);
        }
    }

    private void renderBanners(HomeDataBeanV2 pagerBean) {
        if (bannerHelper != null) {
            // Banners count as empty when the bean or its list is null or the list has no items.
            // The notice counts as empty when the bean or notice is null or its title is empty,
            // and that only changes the banner's top margin.
            boolean bannersIsEmpty = false;
            if (pagerBean == null || pagerBean.getBanners() == null) {
                bannersIsEmpty = true;
            } else if (pagerBean.getBanners().size() == 0) {
                bannersIsEmpty = true;
            }
            boolean noticesIsEmpty = false;
            if (pagerBean == null || pagerBean.getNotice() == null) {
                noticesIsEmpty = true;
            } else if (TextUtils.isEmpty(pagerBean.getNotice().getTitle())) {
                noticesIsEmpty = true;
            }
            // Without a notice the top margin is 0 dp, with one it is 12 dp; left and right stay
            // 12 dp and bottom 4 dp, all converted through the application context.
            if (noticesIsEmpty) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bannerContainer.getLayoutParams();
                layoutParams.setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 12), UiUtils.dp2px(MallContext.getInstance().getApplication(), 0), UiUtils.dp2px(MallContext.getInstance().getApplication(), 12), UiUtils.dp2px(MallContext.getInstance().getApplication(), 4));
                bannerContainer.setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bannerContainer.getLayoutParams();
                layoutParams.setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 12), UiUtils.dp2px(MallContext.getInstance().getApplication(), 12), UiUtils.dp2px(MallContext.getInstance().getApplication(), 12), UiUtils.dp2px(MallContext.getInstance().getApplication(), 4));
                bannerContainer.setLayoutParams(layoutParams);
            }

            // Whether the banner is shown depends only on the banner list, not on the notice.
            if (bannersIsEmpty) {
                bannerHelper.hide();
            } else {
                bannerHelper.bindBanners(pagerBean.getBanners());
                bannerHelper.show();
            }
        }
    }


    /**
     * feeds
     */
    private void renderFeeds(HomeFeedsBean feeds) {
        // Feed data is passed only to the page at selectedPage; other pages do not receive it.
        // Nothing happens while the adapter holds no fragments.
        if (pagerAdapter != null && pagerAdapter.getFragments().size() > 0) {
            MallBaseFragment fragment = (MallBaseFragment) pagerAdapter.getFragmentAt(selectedPage);
            if (fragment instanceof HomeSubFragment) {
                ((HomeSubFragment) fragment).getFeedsLiveData().setValue(feeds);
            }
        }
    }

    /**
     * toolbar entries
     */
    private void renderToolbarEntries(List<HomeEntryListBean> entries) {
        // Entries without a jumpUrl are skipped, an image URL is used before a title, and entries
        // with neither are dropped. index is the position in the original list, so skipped entries
        // leave gaps: for [entry without URL, image entry] the image entry reports index 1.
        List<View> toolbarEntryViews = new ArrayList<>();

        if (entries != null && entries.size() > 0) {
            // build entries
            for (int index = 0; index < entries.size(); index++) {
                HomeEntryListBean item = entries.get(index);
                if (TextUtils.isEmpty(item.jumpUrl)) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.imgUrl)) {
                    toolbarEntryViews.add(createImageEntry(item, index));
                } else if (!TextUtils.isEmpty(item.title)) {
                    toolbarEntryViews.add(createTextEntry(item, index));
                }

            }
        }
        //no data
        if (toolbarEntryViews.size() < 1 && toolbarEntryList != null) {
            toolbarEntryList.removeAllViews();
        } else if (toolbarEntryList != null) {
            toolbarEntryList.removeAllViews();
            for (int index = 0; index < toolbarEntryViews.size(); index++) {
                toolbarEntryList.addView(toolbarEntryViews.get(index));
            }
        }
    }

    private View createImageEntry(HomeEntryListBean entity, int index) {
        ScalableImageView imageView = new ScalableImageView(getActivity());
        // Each icon is a 20 dp square, vertically centred, with a 24 dp gap on its left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp2px(getActivity(), 20f),
                UiUtils.dp2px(getActivity(), 20f));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = UiUtils.dp2px(getActivity(), 24f);
        imageView.setLayoutParams(params);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        // In night theme nightImgUrl is loaded in place of imgUrl, with no fallback when it is
        // empty.
        String imageUrl = isNightTheme() ? entity.nightImgUrl : entity.imgUrl;
        ImageLoader.loadImage(imageUrl, imageView);
        // The tint colour depends on UiUtils.isDarkTheme(), which is checked separately from the
        // isNightTheme() used for the image URL.
        if (UiUtils.isDarkTheme()) {
            ViewTintUtils.INSTANCE.applyTint(imageView, UiUtils.getColor(ResourceIds.ColorRes.mall_white_theme_img_color));
        } else {
            ViewTintUtils.INSTANCE.applyTint(imageView, UiUtils.getColor(ResourceIds.ColorRes.white));
        }
        imageView.setOnClickListener(view -> {
            Map<String, String> arguments = new HashMap<>(2);
            arguments.put("url", entity.jumpUrl);
            arguments.put("index", FormatUtils.intToString(index));
            MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_header_entryurl_click_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_header_entryurl_click, arguments);
            openUrl(entity.jumpUrl);
        });
        return imageView;
    }

    private View createTextEntry(HomeEntryListBean entity, int index) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The left padding is 10 raw pixels, not dp, so it gets narrower in relative terms on
        // denser screens.
        textView.setPadding(10, 0, 0, 0);
        textView.setText(entity.title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The colour is chosen from ThemePreferences.isLightTheme, which is a different check from
        // the isNightTheme used elsewhere.
        if (ThemePreferences.isLightTheme(getActivity())) {
            textView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_home_toolbar_order_entry_color_night));
        } else {
            textView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_home_toolbar_order_entry_color));
        }
        // The text entry opens the URL before reporting, while the image entry reports first and
        // opens after.
        textView.setOnClickListener(view -> {
            String url = entity.jumpUrl;
            openUrl(url);
            Map<String, String> arguments = new HashMap<>(1);
            arguments.put("url", url);
            arguments.put("index", FormatUtils.intToString(index));
            MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_header_entryurl_click_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_header_entryurl_click, arguments);
        });
        return textView;
    }

    /**
     * notices
     */

    private void renderAnnouncements(List<HomeNoticeBean> list) {
        // The field is replaced first; a null or empty list takes the notice view off screen and
        // returns without touching exposedNotices.
        notices = list;
        if (notices == null || notices.size() == 0) {
            announceLayout.removeView(announceView);
            return;
        }
        // Exposure flags are cleared for each new list, so each notice in it is reported again the
        // first time it is shown.
        exposedNotices.clear();
        announceFlipper.removeAllViews();
        // Each notice stays on screen for 2000 ms between flips.
        announceFlipper.setFlipInterval(2000);
        for (int i = 0; i < notices.size(); i++) {
            View show = LayoutInflater.from(getHostContext()).inflate(ResourceIds.LayoutRes.mall_home_announce_item_layout, announceFlipper, false);
            // Each flipper child is an item's container, tagged with its index in notices;
            // applyAnnounceTheme expects every child to be a LinearLayout whose first child is the
            // TextView.
            View container = show.findViewById(ResourceIds.IdRes.mall_home_notice_item_container);
            TextView tv_id = show.findViewById(ResourceIds.IdRes.notice_text);
            tv_id.getPaint().setFakeBoldText(true);
            tv_id.setText(notices.get(i).getTitle());

            final String jumpUrl = notices.get(i).getJumpUrl();
            final int type = notices.get(i).getType();
            // A click on a notice with a null URL does nothing; otherwise it opens the URL and
            // reports the URL and type to both statistics systems.
            container.setOnClickListener(v30 -> {
                if (jumpUrl != null) {
                    openUrl(jumpUrl.toString());
                    Map<String, String> clickArguments = new HashMap<>(4);
                    clickArguments.put("url", jumpUrl);
                    clickArguments.put("type", FormatUtils.intToString(type));
                    MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_home_notice_click_v3, clickArguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                    StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_home_notice_click, clickArguments);
                }

            });
            container.setTag(i);
            announceFlipper.addView(container);
        }
        // Removing and then adding keeps the notice view attached exactly once, because addView
        // throws if the view still has a parent.
        announceLayout.removeView(announceView);
        announceLayout.addView(announceView);
        // The flipper must have an in-animation. Whenever one ends, the shown child's tag gives
        // its notice index, and an index not yet in exposedNotices is reported and marked, so each
        // notice in a list is reported only once.
        announceFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View childAt = announceFlipper.getCurrentView();
                int state = (int) (childAt.getTag());
                if (exposedNotices != null && !exposedNotices.get(state)) {
                    Map<String, String> mallstatarguments = new HashMap<>(4);
                    mallstatarguments.put("type", "" + notices.get((Integer) childAt.getTag()).getType());
                    mallstatarguments.put("url", "" + notices.get((Integer) childAt.getTag()).getJumpUrl());
                    MallStatisticsReporter.INSTANCE.trackPageExpose(ResourceIds.StringRes.mall_home_notice_expose_v3, mallstatarguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                    StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_home_notice_expose, mallstatarguments);
                    exposedNotices.put((Integer) childAt.getTag(), true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A single notice stays still; two or more flip automatically every 2 s.
        if (notices.size() == 1) {
            announceFlipper.stopFlipping();
        } else {
            announceFlipper.startFlipping();
        }
        // The first child is on screen without any in-animation, so it is reported here rather
        // than by the listener.
        if (!exposedNotices.get(0)) {
            Map<String, String> arguments = new HashMap<>(2);
            arguments.put("type", "" + notices.get(0).getType());
            arguments.put("url", "" + notices.get(0).getJumpUrl());
            MallStatisticsReporter.INSTANCE.trackPageExpose(ResourceIds.StringRes.mall_home_notice_expose_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_home_notice_expose, arguments);
            exposedNotices.put(0, true);
        }
    }


    /**
     * searchs
     */

    private void renderSearchBar(HomeSearchUrlBean searchUrl) {
        // The search bar is removed when the bean is null, the mall search URL is empty, or the
        // title list is null or empty.
        if (searchUrl == null || TextUtils.isEmpty(searchUrl.getUrlMallSearch()) || !(searchUrl.getTitleList() != null && searchUrl.getTitleList().size() > 0)) {
            searchRootLayout.removeView(searchBarView);
        } else {
            searchFlipperLayout.setVisibility(View.VISIBLE);
            // The version and the three search URLs are saved as strings in BiliPreferences on
            // every render; the version int goes through FormatUtils first.
            int searchVersion = searchUrl.isSearchV2();
            preferences.putString("mall_search_version_name", FormatUtils.intToString(searchVersion));
            preferences.putString("mallAndTicketSearch", searchUrl.getUrlMallAndTicketSearch());
            preferences.putString("ticketSearch", searchUrl.getUrlTicketSearch());
            preferences.putString("mallSearch", searchUrl.getUrlMallSearch());
            searchFlipper.removeAllViews();
            searchFlipper.setFlipInterval(2000);
            // One flipper child per title, tagged with its index; the tag is what lastSearchIndex
            // and the saved scroll position refer to.
            for (int i = 0; i < searchUrl.getTitleList().size(); i++) {
                View show = LayoutInflater.from(getHostContext()).inflate(ResourceIds.LayoutRes.mall_home_search_bar_new, searchFlipper, false);
                View container = show.findViewById(ResourceIds.IdRes.mall_home_search_v2_layout);
                TextView text = show.findViewById(ResourceIds.IdRes.mall_home_search_v2_text);
                text.setText(searchUrl.getTitleList().get(i));
                container.setTag(i);
                bindSearchClick(container, searchUrl, searchUrl.getTitleList().get(i));
                searchFlipper.addView(container);
            }
            // Each completed flip stores the shown index in lastSearchIndex, so a refresh or
            // rebuild can return to it.
            searchFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (searchFlipper != null && searchFlipper.getCurrentView() != null && searchFlipper.getCurrentView().getTag() instanceof Integer) {
                        lastSearchIndex = (Integer) searchFlipper.getCurrentView().getTag();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The in-memory lastSearchIndex wins when it is above 0; otherwise a saved position of
            // 0 or more is used. Example: lastSearchIndex 2 gives 2; lastSearchIndex -1 with a
            // saved 3 gives 3; neither gives -1, and nothing is restored.
            int scrollPostion = -1;
            if (lastSearchIndex > 0) {
                scrollPostion = lastSearchIndex;
            } else if (preferences.getInt("mall_search_scroll_position", -1) >= 0) {
                scrollPostion = preferences.getInt("mall_search_scroll_position", -1);
            }
            String lastStamp = preferences.getString("mall_search_timestamp", "");
            // The position is restored only when the timestamp saved by the previous render equals
            // this bean's timestamp; ViewAnimator wraps an index at or past the child count back
            // to 0.
            if (!TextUtils.isEmpty(lastStamp) && lastStamp.equals(searchUrl.getTimestamp()) && scrollPostion >= 0) {
                searchFlipper.setDisplayedChild(scrollPostion);
            }
            // The timestamp is saved after the comparison, so the next render compares against
            // this one.
            preferences.putString("mall_search_timestamp", searchUrl.getTimestamp());
            // Removing before adding keeps the search bar attached exactly once when data arrives
            // again.
            searchRootLayout.removeView(searchBarView);
            searchRootLayout.addView(searchBarView);
            if (searchUrl.getTitleList().size() == 1) {
                searchFlipper.stopFlipping();
            } else {
                searchFlipper.startFlipping();
            }
        }

    }

    /**
     * sharedPrefs holds only the notch values, while preferences holds the search state; both are
     * created at field initialisation from the application context.
     */
    private PreferenceStore sharedPrefs = new PreferenceStore(MallContext.getInstance().getApplication(), "bilibili.mall.share.preference");
    BiliPreferences preferences = BiliPreferences.getInstance(MallContext.getInstance().getApplication());

    private void bindSearchClick(View container, HomeSearchUrlBean searchUrlBean, String title) {
        container.setOnClickListener(view -> {
            preferences.putString("mall_search_title_name", title);

            StringBuilder uri = new StringBuilder("bilibili://mall/search");
            uri.append("?ticketSearch=").append(Uri.encode(searchUrlBean.getUrlTicketSearch()));
            uri.append("&mallSearch=").append(Uri.encode(searchUrlBean.getUrlMallSearch()));
            uri.append("&mallAndTicketSearch=").append(Uri.encode(searchUrlBean.getUrlMallAndTicketSearch()));
            uri.append("&from=").append("bilibiliapp");
            uri.append("&homeSearch=").append(Uri.encode(title));
            openUrl(uri.toString());
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_banner_search_click, null);
            MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_banner_search_click_v3, ResourceIds.StringRes.mall_statistics_home_pv_v3);
        });
    }

    /**
     * A callback that takes a nullable parameter map; the fragments list below holds these, and
     * buildFeedTabs adds each sub-fragment it creates to it.
     */
    interface ParamsCallback {
        void onParams(@Nullable Map<String, Object> params);
    }

    /**
     * onScrolled is the only abstract method, so a lambda can implement the interface;
     * onScrollStateChanged does nothing unless overridden.
     */
    public interface ScrollListener {
        void onScrolled(int dy);

        default void onScrollStateChanged(int newState) {
        }
    }

    /**
     * Holds the feedsABTest value the current tabs were built with; onHomeDataLoaded rebuilds all
     * tabs when new data carries a different value.
     */
    private int feedsAbTest;

    private void bindScrollListener(MallBaseFragment fragment) {
        // Only HomeSubFragment pages get the shared scroll listener; other fragment types are
        // ignored.
        if (fragment != null && fragment instanceof HomeSubFragment) {
            HomeSubFragment homeSubFragment = (HomeSubFragment) fragment;
            homeSubFragment.setScrollListener2(scrollListener);
        }
    }

    private void onHomeDataLoaded(HomeDataBeanV2 pagerBean) {
        // The first data builds the tabs. Once tabs exist, they are rebuilt only when the AB value
        // changes: tabs built with 0 and new data carrying 1 are cleared and rebuilt, this time
        // with HomeFallFragment for feed type 0. Right after a first build feedsAbTest already
        // matches, so the tabs are not built twice.
        if (pagerAdapter != null) {
            if (pagerAdapter.getCount() <= 0) {
                buildFeedTabs(pagerBean);
            }
            if (pagerAdapter.getCount() > 0) {
                if (feedsAbTest != pagerBean.getFeedsABTest()) {
                    pagerAdapter.clearFragments();
                    buildFeedTabs(pagerBean);
                }
            }
            // The adapter is told about a change on every emission, even when no tabs were
            // rebuilt.
            pagerAdapter.notifyDataSetChanged();
        }
    }


    private void buildFeedTabs(HomeDataBeanV2 pagerBean) {
        ArrayList<MallBaseFragment> fragments = new ArrayList<>();
        List<String> feedTabNames = new ArrayList<>();
        // The feed tab list must be non-null; a null list stops the loop with an exception.
        List<HomeFeedTabBean> feedTabs = pagerBean.getFeedTabs();
        for (int ii = 0; ii < feedTabs.size(); ii++) {
            HomeFeedTabBean feedTabBean = feedTabs.get(ii);
            HomeSubFragment fragment = null;
            if (feedTabBean != null) {
                // Only feed type 0 with AB value 1 gets a HomeFallFragment; every other pairing
                // gets a plain HomeSubFragment.
                if (feedTabBean.getFeedType() == 0 && pagerBean.getFeedsABTest() == 1) {
                    fragment = HomeFallFragment.Companion.newInstance(feedTabBean.getFeedType(), pagerBean.getFeedsABTest());
                } else {
                    fragment = HomeSubFragment.newInstance(feedTabBean.getFeedType(), pagerBean.getFeedsABTest());
                }
            }
            // Null tab entries are skipped, so tab names and fragments stay aligned with each
            // other, though not with the original list's indices.
            if (fragment != null) {
                fragments.add(fragment);
                feedTabNames.add(feedTabBean.getName());
                this.fragments.add(fragment);
            }
        }
        // The AB value is recorded before the adapter and strip are updated, so later data is
        // compared against this build.
        feedsAbTest = pagerBean.getFeedsABTest();
        pagerAdapter.setFragments(fragments);
        // Names are set in the same order as the fragments, and populateTabs then draws the strip.
        tabStrip.setTabs(feedTabNames);
        tabStrip.populateTabs();
        // Every page created here gets the same scrollListener that also drives the floating
        // entry's fade.
        for (int i = 0; i < fragments.size(); i++) {
            bindScrollListener(fragments.get(i));
        }
    }

    /*splash*/
    private View splashView;
    /**
     * The activity's content frame; both the splash and the guide overlays are added to it and
     * removed from it.
     */
    private ViewGroup contentRoot;
    /**
     * The holder running the current splash; onHide and onDestroyView cancel its timer, and
     * dismissSplash is used only when there is none.
     */
    private CountdownHandler splashController;
    /**
     * Set by onShow and onHide; splash and guide appear only while it is true. It starts true,
     * before any onShow call.
     */
    private boolean resumed = true;
    /**
     * guideShowing and splashShowing together keep the two overlays from appearing at the same
     * time or twice.
     */
    private boolean guideShowing = false;
    private boolean splashShowing = false;
    /**
     * Per-index flags for notices already reported as exposed in the current notice list.
     */
    private SparseBooleanArray exposedNotices = new SparseBooleanArray();

    private void showSplash(HomeSplashBean splashBean) {
        // A splash starts only when no guide or splash is showing, the fragment is shown, and
        // isSplashDue finds the interval has passed.
        if (!guideShowing && !splashShowing && resumed && isSplashDue(splashBean)) {
            ModResource modResource = ModResourceClient.getInstance().getResource(getActivity(), splashBean.getPoolName(), splashBean.getModName());
            // If the mod resource is not yet available, an update is requested and nothing is
            // shown this time.
            if (!modResource.isAvailable()) {
                ModUpdateInfo updateInfo = new ModUpdateInfo.Builder(splashBean.getPoolName(), splashBean.getModName()).build();
                ModResourceClient.getInstance().requestUpdate(getActivity(), updateInfo, ModResourceListener.INSTANCE);
                return;
            }
            String dir = modResource.getPath();
            File modPath = new File(dir);
            File[] files = modPath.listFiles();
            // An empty or unreadable resource folder shows nothing.
            if (files == null || files.length == 0) {
                return;
            }
            String fileName = null;
            boolean isExist = false;
            // Searches for the exact path dir + "/" + videoName; on a match fileName holds that
            // path, and without a match the method returns.
            for (File file : files) {
                fileName = file.getAbsolutePath();
                if (fileName != null && fileName.equals(dir + "/" + splashBean.getVideoName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                return;
            }

            //判断视频存在
            splashBean.setVideoUrl(fileName);
            // The overlay goes on the activity's content frame, so it covers the whole activity
            // and not just this fragment's view.
            contentRoot = getActivity().findViewById(android.R.id.content);
            int margin = UiUtils.dp2px(getActivity(), 48);
            splashView = getLayoutInflater().inflate(ResourceIds.LayoutRes.mall_home_splash_view, contentRoot, false);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) splashView.getLayoutParams();
            // A 48 dp bottom margin leaves the bottom strip of the screen uncovered.
            layoutParams.bottomMargin = margin;
            splashView.setLayoutParams(layoutParams);
            View headView = splashView.findViewById(ResourceIds.IdRes.splash_head);
            LinearLayout.LayoutParams headLayoutParams = (LinearLayout.LayoutParams) headView.getLayoutParams();
            // When the activity has the top bar, the head view is as tall as the toolbar plus the
            // status bar (144 px + 72 px gives 216 px); otherwise its layout height stays.
            Toolbar toolbar = contentRoot.findViewById(ResourceIds.IdRes.nav_top_bar);
            if (toolbar != null) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) getActivity());
                headLayoutParams.height = toolbar.getHeight() + statusBarHeight;
            }
            headView.setLayoutParams(headLayoutParams);
            TextureView textureView = splashView.findViewById(ResourceIds.IdRes.texture_view);
            if (splashView != null) {
                // The view is added, the flag set, the show time stored under "HomeSplashKey" + id
                // (the key isSplashDue reads) and the exposure reported only when the holder calls
                // this callback, not here.
                SplashView.SplashCallback callback = () -> {
                    contentRoot.addView(splashView);
                    splashShowing = true;
                    long lastShowTime = System.currentTimeMillis();
                    String key = "HomeSplashKey" + splashBean.getId();
                    KeyValueStore.getInstance().putLong(key, lastShowTime);


                    Map<String, String> map = new HashMap<>(1);
                    map.put("id", "" + splashBean.getId());
                    MallStatisticsReporter.INSTANCE.trackPageExpose(ResourceIds.StringRes.mall_statistics_home_splash_view_show_v3, (Map) map, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                };
                // The text after the last dot is lowercased, so "intro.SVGA" gives "svga". Any
                // suffix other than svga or mp4 starts nothing and leaves splashController as it
                // was.
                String fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                switch (fileSuffix) {
                    case "svga":
                        // An SVGA splash hides the texture view; the mp4 branch below shows it.
                        textureView.setVisibility(View.GONE);
                        SvgaSplashHolder holder = new SvgaSplashHolder(splashView, this, getHostContext());
                        splashController = holder;
                        holder.setSplashBean(splashBean);
                        holder.setListener(callback);
                        holder.start();
                        break;
                    case "mp4":
                        SplashView splashView1 = new SplashView(splashView, this, getHostContext());
                        splashController = splashView1;
                        textureView.setVisibility(View.VISIBLE);
                        splashView1.setSplashBean(splashBean);
                        splashView1.setListener(callback);
                        splashView1.start();
                        break;
                }

            }
        }
    }

    private boolean isSplashDue(HomeSplashBean splashBean) {
        if (splashBean != null) {
            String key = "HomeSplashKey" + splashBean.getId();
            long lastShowTime = KeyValueStore.getInstance().getLong(key, 0);
            // A splash is due when it has never been shown (a stored 0) or when more than its
            // interval in milliseconds has passed: with an interval of 86400000 and a last show
            // one hour ago, it is not due. A null bean is never due.
            if (lastShowTime != 0 && System.currentTimeMillis() - lastShowTime <= splashBean.getInterval()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void dismissSplash() {
        // Does nothing unless a splash is showing, and removes the view only if it is still
        // attached; it is public so it can be called from outside this class.
        if (splashShowing) {
            splashShowing = false;
            if (contentRoot != null && splashView.getParent() != null) {
                contentRoot.removeView(splashView);
            }
        }
    }

    private void showGuide(HomeGuideBean guideBean) {
        // The guide covers the whole content frame, and its show time is saved as soon as it is
        // added, unlike the splash. It closes three ways: a tap on the image (which opens the URL
        // and reports), a tap on the close area, or a tap on the background, and each one clears
        // guideShowing.
        if (!guideShowing && !splashShowing && isGuideDue(guideBean) && resumed) {
            contentRoot = getActivity().findViewById(android.R.id.content);
            View guideView = getLayoutInflater().inflate(ResourceIds.LayoutRes.mall_home_guide_view, contentRoot, false);
            SimpleDraweeView guideImage = guideView.findViewById(ResourceIds.IdRes.home_guide_view);
            View guideBottomView = guideView.findViewById(ResourceIds.IdRes.home_guide_close_area);
            ImageLoader.loadImageWithPlaceholder(guideBean.imageUrl, guideImage, 0);
            // Width and height are the screen size in pixels.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = ScreenUtils.getScreenWidth(getContext());
            params.height = ScreenUtils.getScreenHeight(getContext());
            contentRoot.addView(guideView, params);
            String key = "HomeGuideKey" + guideBean.id;
            long lastShowTime = System.currentTimeMillis();
            KeyValueStore.getInstance().putLong(key, lastShowTime);
            guideShowing = true;
            guideImage.setOnClickListener(v -> {
                openUrl(guideBean.jumpUrl);
                contentRoot.removeView(guideView);
                guideShowing = false;
                Map<String, String> arguments = new HashMap<>(4);
                arguments.put("id", "" + guideBean.id);
                arguments.put("type", "" + guideBean.type);
                arguments.put("url", guideBean.jumpUrl);
                MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_guide_view_click_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_guide_view_click, arguments);
            });
            guideBottomView.setOnClickListener(v -> {
                contentRoot.removeView(guideView);
                guideShowing = false;
            });
            guideView.setOnClickListener(v -> {
                contentRoot.removeView(guideView);
                guideShowing = false;
            });
            Map<String, String> map = new HashMap<>(4);
            map.put("id", "" + guideBean.id);
            map.put("type", "" + guideBean.type);
            map.put("url", guideBean.jumpUrl);
            MallStatisticsReporter.INSTANCE.trackPageExpose(ResourceIds.StringRes.mall_statistics_home_guide_view_show_v3, map, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_guide_view_show, map);
        }

    }

    private boolean isGuideDue(HomeGuideBean guideBean) {
        if (guideBean != null) {
            String key = "HomeGuideKey" + guideBean.id;
            Long lastShowTime = KeyValueStore.getInstance().getLong(key, 0);
            // The same rule as the splash with the guide's own key and interval: due when never
            // shown or when more than interval milliseconds have passed, and never for a null
            // bean.
            if (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > guideBean.interval) {
                return true;
            }
        }
        return false;
    }

    /*float entry*/
    private SimpleDraweeView floatingEntry;

    /**
     * Non-null data loads the image, shows the entry, sets its click and reports an exposure; null
     * hides it. setHeaderAlpha's fade animations act on this same view.
     */
    private void bindFloatingEntry(HomeFloatingBean floatingBean) {
        if (floatingBean != null) {
            ImageLoader.loadImageWithPlaceholder(floatingBean.imageUrl, floatingEntry, 0);
            floatingEntry.setVisibility(View.VISIBLE);
            floatingEntry.setOnClickListener(v -> {
                openUrl(floatingBean.jumpUrl);
                Map<String, String> arguments = new HashMap<>();
                arguments.put("id", "" + floatingBean.id);
                arguments.put("type", "" + floatingBean.type);
                arguments.put("url", "" + floatingBean.jumpUrl);
                MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_float_view_click_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
                // The second reporter is given no arguments for either the click or the exposure.
                StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_float_view_click, null);
            });
            Map<String, String> arguments = new HashMap<>();
            arguments.put("id", "" + floatingBean.id);
            arguments.put("type", "" + floatingBean.type);
            arguments.put("url", "" + floatingBean.jumpUrl);
            MallStatisticsReporter.INSTANCE.trackPageExpose(ResourceIds.StringRes.mall_statistics_home_float_view_show_v3, arguments, ResourceIds.StringRes.mall_statistics_home_pv_v3);
            StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_float_view_show, null);
        } else {
            floatingEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Each part is restyled and then notifyThemeChanged runs last. The page step calls
     * onReload(true) on every existing feed page, so a theme change also reloads the feeds.
     */
    protected void applyTheme(boolean isDarkTheme) {
        applyRefreshTheme(isDarkTheme);
        applyToolbarTheme(isDarkTheme);
        applyBannerTheme(isDarkTheme);
        applyAnnounceTheme(isDarkTheme);
        applySearchTheme(isDarkTheme);
        applyTabStripTheme(isDarkTheme);
        applyPageTheme(isDarkTheme);
        notifyThemeChanged();
    }

    private void notifyThemeChanged() {
        // Without a themeHandler nothing further happens.
        if (themeHandler != null) {
            themeHandler.onThemeChanged();
        }
    }

    private void applyPageTheme(boolean isDarkTheme) {
        if (viewPager != null) {
            viewPager.setBackgroundColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_base_view_bg_night : ResourceIds.ColorRes.mall_base_view_bg));
        }
        for (int index = 0; index < pagerAdapter.getCount(); index++) {
            HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(index);
            if (fragment != null) {
                fragment.onReload(true);
            }
        }
    }

    private void applyRefreshTheme(boolean isDarkTheme) {
        if (swipeRefresh != null) {
            swipeRefresh.setBackgroundColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.gray_light_4 : ResourceIds.ColorRes.white));
            swipeRefresh.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), ResourceIds.ColorRes.theme_color_secondary));
        }
    }

    private void applySearchTheme(boolean isDarkTheme) {
        if (searchFlipperLayout != null && searchFlipper != null) {
            searchFlipperLayout.setBackgroundResource(isDarkTheme ? ResourceIds.DrawableRes.mall_home_banner_search_night_bg_v2 : ResourceIds.DrawableRes.mall_home_banner_search_bg_v2);
            // Every search child must be a LinearLayout whose first child is the TextView; the
            // icon is given its minimum size as bounds because setCompoundDrawables draws with the
            // bounds the drawable already has.
            for (int index = 0; index < searchFlipper.getChildCount(); index++) {
                LinearLayout layout = (LinearLayout) searchFlipper.getChildAt(index);
                TextView textView = (TextView) layout.getChildAt(0);
                textView.setTextColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_home_search_text_color_night : ResourceIds.ColorRes.mall_home_search_text_color));
                Drawable drawable = UiUtils.getDrawable(isDarkTheme ? ResourceIds.DrawableRes.mall_general_search_icon_night : ResourceIds.DrawableRes.mall_general_search_icon);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private void applyAnnounceTheme(boolean isDarkTheme) {
        if (announceFlipper != null && announceContainer != null) {
            Drawable drawable = UiUtils.getDrawable(isDarkTheme ? ResourceIds.DrawableRes.mall_ic_shape_night : ResourceIds.DrawableRes.mall_ic_shape);
            noticeImage.setImageDrawable(drawable);
            // Every notice child must be a LinearLayout whose first child is the TextView; the
            // flipper and its container get the same background.
            for (int index = 0; index < announceFlipper.getChildCount(); index++) {
                LinearLayout layout = (LinearLayout) announceFlipper.getChildAt(index);
                TextView textView = (TextView) layout.getChildAt(0);
                textView.setTextColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_home_announce_text_color_night : ResourceIds.ColorRes.mall_home_announce_text_color));
            }
            announceFlipper.setBackgroundResource(isDarkTheme ? ResourceIds.DrawableRes.mall_home_announce_night_bg : ResourceIds.DrawableRes.mall_home_announce_bg);
            announceContainer.setBackgroundResource(isDarkTheme ? ResourceIds.DrawableRes.mall_home_announce_night_bg : ResourceIds.DrawableRes.mall_home_announce_bg);
        }
    }

    private void applyToolbarTheme(boolean isDarkTheme) {
        // Only the non-embedded toolbar is styled. When UiUtils.isDarkTheme() is true, the back
        // icon is tinted and the title turned gray whatever the argument is; otherwise both follow
        // the argument.
        if (!embedded && toolbar != null) {
            TextView titleView = (TextView) toolbar.findViewById(ResourceIds.IdRes.view_titletext);
            if (UiUtils.isDarkTheme()) {
                ViewTintUtils.INSTANCE.applyTint(toolbar.getNavigationIcon(), UiUtils.getColor(ResourceIds.ColorRes.mall_white_theme_img_color));
                titleView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.color_gray));
            } else {
                toolbar.setNavigationIcon(isDarkTheme ? ResourceIds.DrawableRes.mall_icon_back_night : ResourceIds.DrawableRes.mall_icon_back);
                titleView.setTextColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_home_toolbar_default_title_color_night : ResourceIds.ColorRes.white));
            }
        }
    }

    private void applyBannerTheme(boolean isDarkTheme) {
        if (bannerHelper != null) {
            bannerHelper.applyNightMode(isDarkTheme);
        }
    }

    private void applyTabStripTheme(boolean isDarkTheme) {
        tabStrip.setBackgroundColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.gray_light_4 : ResourceIds.ColorRes.white));
        tabStrip.setIndicatorColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_common_pink_night : ResourceIds.ColorRes.pink));
        tabStrip.setTabTextColor(UiUtils.getColor(isDarkTheme ? ResourceIds.ColorRes.mall_common_secondary_text_night : ResourceIds.ColorRes.color_gray));
    }

    /**
     * Only re-binds the two grids, redraws the tab strip and notifies the pager; no data is
     * fetched.
     */
    protected void refreshAllTabs() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (blockAdapter != null) {
            blockAdapter.notifyDataSetChanged();
        }
        if (tabStrip != null) {
            tabStrip.populateTabs();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state is passed only to the selected page; the shown search index is then
        // saved both to preferences and to lastSearchIndex, so the next render returns to it.
        if (pagerAdapter != null && pagerAdapter.getFragment(selectedPage) != null) {
            pagerAdapter.getFragment(selectedPage).onHiddenChanged(hidden);
        }
        if (searchFlipper != null && searchFlipper.getCurrentView() != null && searchFlipper.getCurrentView().getTag() instanceof Integer) {
            preferences.putInt("mall_search_scroll_position", (int) searchFlipper.getCurrentView().getTag());
            lastSearchIndex = (int) searchFlipper.getCurrentView().getTag();
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(2);

        // abtest is always "1", whatever feedsAbTest holds; tab is selectedTabId, which is 0 until
        // a page has been selected.
        params.put("abtest", FormatUtils.intToString(1));

        params.put("tab", FormatUtils.intToString(selectedTabId));
        return params;
    }

    public void setEmbedded(boolean embedded) {
        // Must be called before the view is created, since initToolbarEntry, initViewPager and
        // initBackToTop read embedded during onViewCreated.
        this.embedded = embedded;
    }

    @Override
    public boolean isTabRoot() {
        return true;
    }


    @Override
    public int getToolbarLayoutRes() {
        return ResourceIds.LayoutRes.mall_home_toolbar;
    }

    @Override
    protected void initStatusBar(View view) {
        setStatusBarMode(StatusBarMode.TINT);
    }

    @Override
    public void onRetry(String from) {
        // Only a retry from the error state reloads; other origins are ignored.
        if (from.equals("ERROR") && viewModel != null) {
            viewModel.refresh();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(ResourceIds.StringRes.mall_main_member);
    }

    @Override
    public String getPageLabel() {
        return getString(ResourceIds.StringRes.mall_statistics_home);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onDestroyView() {
        StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_back, null);
        MallStatisticsReporter.INSTANCE.trackPageView(ResourceIds.StringRes.mall_statistics_home_back_v3, ResourceIds.StringRes.mall_statistics_home_pv_v3);
        // The splash lives on the activity's content frame and not in this fragment's view, so it
        // is stopped here: through its controller's timer when there is one, otherwise removed
        // directly.
        if (splashController != null) {
            splashController.cancelTimer();
        } else {
            dismissSplash();
        }
        super.onDestroyView();
    }

    protected void onShow() {
        // Marks the fragment shown, runs the staleness check, lets the view model emit a splash or
        // guide through the observers, and restarts the banner and flippers; a flipper starts only
        // if it has more than one child.
        resumed = true;
        refreshIfSelected();
        refreshDataIfNeeded();
        setFragmentVisible(true);
        if (bannerHelper != null) {
            bannerHelper.startScroll();
        }
        if (announceFlipper != null && announceFlipper.getChildCount() > 1) {
            announceFlipper.startFlipping();
        }
        if (searchFlipper != null && searchFlipper.getChildCount() > 1) {
            searchFlipper.startFlipping();
        }
        StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_home_main_tab_click, null);
        MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds.StringRes.mall_statistics_home_main_tab_click_v3, ResourceIds.StringRes.mall_statistics_home_pv_v3);
    }

    private void refreshIfSelected() {
        // The view model decides whether the tab's data is stale; only a true result scrolls the
        // pages up and expands the bar.
        if (viewModel != null && viewModel.autoRefreshIfStale(selectedTabId)) {
            expandAppBar();
        }
    }

    private void refreshDataIfNeeded() {
        if (viewModel != null) {
            viewModel.showSplashOrGuide();
        }
    }

    protected void onHide() {
        // Clearing resumed first stops new splash or guide overlays; a splash already on screen is
        // stopped only if splashShowing is set.
        resumed = false;
        setFragmentVisible(false);
        if (bannerHelper != null) {
            bannerHelper.stopScroll();
        }
        if (announceFlipper != null) {
            announceFlipper.stopFlipping();
        }
        if (searchFlipper != null) {
            searchFlipper.stopFlipping();
        }
        if (splashShowing) {
            if (splashController != null) {
                splashController.cancelTimer();
            } else {
                dismissSplash();
            }
        }
    }

    protected void refreshOnSelect() {
        // Keeps the shown search index, scrolls everything to the top and forces a reload for the
        // selected tab, even if its data is fresh.
        if (searchFlipper != null && searchFlipper.getCurrentView() != null && searchFlipper.getCurrentView().getTag() instanceof Integer) {
            lastSearchIndex = (int) searchFlipper.getCurrentView().getTag();
        }
        expandAppBar();
        if (viewModel != null) {
            viewModel.forceReload(selectedTabId);
        }
    }

    private void expandAppBar() {
        // Every page scrolls to the top through its LiveData, and the bar expands without
        // animation, so the offset jumps to 0 and the offset listener turns pull-to-refresh back
        // on.
        if (pagerAdapter != null) {
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(index);
                if (fragment != null) {
                    fragment.getScrollToTopLiveData().setValue(true);
                }
            }
        }
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
    }

    private void resetOtherTabsScroll(int selectedTabIndex) {
        // The selected page keeps its scroll position; only the others are sent to the top.
        if (pagerAdapter != null) {
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                if (selectedTabIndex != index) {
                    HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(index);
                    if (fragment != null) {
                        fragment.getScrollToTopLiveData().setValue(true);
                    }
                }
            }
        }
    }

    private void setFragmentVisible(boolean visible) {
        if (pagerAdapter != null) {
            // Only the page at selectedPage receives the flag.
            HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(selectedPage);
            if (fragment != null) {
                fragment.stopScrolling(visible);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shown search index is saved to preferences only; lastSearchIndex is not changed
        // here.
        if (searchFlipper != null && searchFlipper.getCurrentView() != null && searchFlipper.getCurrentView().getTag() instanceof Integer) {
            preferences.putInt("mall_search_scroll_position", (int) searchFlipper.getCurrentView().getTag());
        }
    }

    private void setTabVisible(int index, boolean visible) {
        if (pagerAdapter != null) {
            HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(index);
            if (fragment != null) {
                fragment.stopScrolling(visible);
            }
        }
    }

    private View searchBarView;
    private View searchFlipperLayout;
    private ViewFlipper searchFlipper;

    private ImageView noticeImage;

    private void updateShadeVisible(boolean collapsed) {
        // Every page gets the same collapsed flag, not only the selected one.
        for (int index = 0; index < pagerAdapter.getCount(); index++) {
            HomeSubFragment fragment = (HomeSubFragment) pagerAdapter.getFragmentAt(index);
            if (fragment != null) {
                fragment.getShadeVisibleLiveData().setValue(collapsed);
            }
        }
    }

    private void updateAnnounceVisibility() {
        if (announceFlipper != null) {
            Rect rect = new Rect();
            // Uses the flipper's global visible rect: a bottom above the screen's top (below 0)
            // stops flipping, and a top below 0 on screen with more than one child starts it
            // again; in between, nothing changes.
            announceFlipper.getGlobalVisibleRect(rect);
            if (rect.bottom < 0) {
                announceFlipper.stopFlipping();
            }
            if (rect.top > 0 && announceFlipper.getChildCount() > 1) {
                announceFlipper.startFlipping();
            }
        }
    }

    private void updateSearchVisibility() {
        if (searchFlipper != null) {
            Rect rect = new Rect();
            // Same rule as updateAnnounceVisibility, applied to the search hint flipper.
            searchFlipper.getGlobalVisibleRect(rect);
            if (rect.bottom < 0) {
                searchFlipper.stopFlipping();
            }
            if (rect.top > 0 && searchFlipper.getChildCount() > 1) {
                searchFlipper.startFlipping();
            }
        }
    }

    @Override
    public String getAnalyticsName() {
        return UiUtils.getString(ResourceIds.StringRes.mall_statistics_home_page_name);
    }

    @Override
    public Bundle getFragmentArguments() {
        // One Bundle is reused and cleared on each call, so every caller gets the same instance,
        // holding only "feedtab" with the selected page index as a string, for example "2".
        if (fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }
        fragmentArgs.clear();
        fragmentArgs.putString("feedtab", "" + selectedPage);
        return fragmentArgs;
    }

    @Override
    public boolean keepsState() {
        return true;
    }

    private Bundle fragmentArgs = null;

    private ViewPager viewPager;
    private HomePageTabStrip tabStrip;

    private MallFragmentPagerAdapter<MallBaseFragment> pagerAdapter;

    private RecyclerView categoryRecycler;
    private HomeCategoryAdapter categoryAdapter;
    private RecyclerView blocksRecycler;
    private HomeCategoryAdapter blockAdapter;

    private LinearLayout searchRootLayout;
    private View announceView;
    private View announceContainer;

    private LinearLayout announceLayout;

    private View bannerContainer;
    private HomeBannerHolder2 bannerHelper;
    private TextView backToTopTips;
    private boolean bottomTipsShown = false;


    private HomeViewModel viewModel;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * The feed type of the selected page's fragment (0 when it had none), sent as the tab
     * parameter and passed to reloads.
     */
    private int selectedTabId;
    private ViewFlipper announceFlipper;
    private List<HomeNoticeBean> notices;

    /**
     * toolbar entry
     */
    private LinearLayout toolbarEntryList;
    /**
     * -1 means no index is held; renderSearchBar uses it only when it is above 0.
     */
    private int lastSearchIndex = -1;

    private boolean embedded;
    /**
     * The alpha the floating entry is animating towards; only 1f or 0.5f.
     */
    private float headerAlpha = 1f;
    public String mainFromValue = "mall_home_tab";
    public String mainSourceValue = "bilibiliapp";
    private ScrollListener scrollListener;
    /**
     * Filled by buildFeedTabs with every sub-fragment it creates.
     */
    protected ArrayList<ParamsCallback> fragments = new ArrayList<>();
    /**
     * True from the moment the bar fully collapses until it starts opening again;
     * updateShadeVisible sends it to every page.
     */
    private boolean appBarCollapsed;
    protected CoordinatorLayout appCoordinator;
    protected AppBarLayout appBarLayout;
    /**
     * The current pager index, 0 until onPageSelected first runs.
     */
    private int selectedPage;
}
