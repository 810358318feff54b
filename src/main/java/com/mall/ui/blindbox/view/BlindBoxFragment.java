/*
 * Builds the blind-box mall page: a collapsing app bar with toolbar entries, a banner shown in one
 * of two layouts, a title, game-rule images, a horizontal filter strip, a two-column staggered
 * feed and floating bottom buttons. onViewCreated wires the views in a fixed order, subscribes to
 * the BlindBoxViewModel LiveData streams and then asks the model to load, so page data reaches the
 * views through those observers. The feedStr field holds the selected filter keyword and is shared
 * by refresh, load-more, retry and the stale-result check in onFeedsLoaded. The app bar offset
 * listener and the feed's top-edge listener together decide when pull-to-refresh and app bar
 * dragging are allowed. A Handler shows the bubble popup once per distinct text and dismisses it
 * later, and items more than half on screen are reported for exposure statistics.
 */
package com.mall.ui.blindbox.view;

import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AccountServiceImpl;
import app.player.BlindBoxFeedAdapter;
import app.player.BlindBoxInitRequest;
import app.player.BlindBoxLabelAdapter;
import app.player.FeedItemHolder;
import app.player.LabelItemHolder;
import app.player.MallStatisticsReporter;
import app.player.PreferenceStore;
import app.player.R;
import app.player.ScreenUtils2;
import app.player.StatisticsReporter;
import app.player.StatusBarUtils;
import app.player.TipsDelegate;
import app.player.UiUtils;
import app.player.ViewVisibilityCalculator;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.facebook.drawee.drawable.ScalingUtils;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.blindbox.bean.BlindBoxBannerBean;
import com.mall.domain.blindbox.bean.BlindBoxBottomButtonsBean;
import com.mall.domain.blindbox.bean.BlindBoxEntryListBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsListBean;
import com.mall.domain.blindbox.bean.BlindBoxFilterLabelBean;
import com.mall.domain.blindbox.bean.BlindBoxGameRuleBean;
import com.mall.domain.blindbox.bean.BlindBoxTitleBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.MallHomeBehavior;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.ScrollItemTracker;
import com.mall.ui.blindbox.event.BlindBoxViewModel;
import com.mall.ui.home2.view.FlingRecyclerView;
import com.mall.ui.widget.bubble.BubbleRelativeLayout;
import com.mall.ui.widget.bubble.BubblePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页盲盒 /  盲盒页
 * Home page blind box /  blind box page
 */
public class BlindBoxFragment extends MallBaseFragment implements ScrollItemTracker.OnVisibleRangeListener {

    /**
     * viewModel , 数据层
     * viewModel, data layer
     */
    private BlindBoxViewModel viewModel;

    /**
     * 瀑布流组建
     * Waterfall flow components
     */
    private FlingRecyclerView feedList;

    /**
     * 瀑布流适配器
     * Waterfall flow adapter
     */
    private BlindBoxFeedAdapter feedAdapter;

    /**
     * 顶部筛选条组建
     * Top Filter Bar Components
     */
    private RecyclerView filterLabelsList;
    /**
     * Adapter for the horizontal filter strip, created in initFilterLabels with the same view
     * model the feed adapter receives.
     */
    private BlindBoxLabelAdapter filterAdapter;

    //当前选中分类词(对应获取瀑布流)
    //The current selected category is (correspondingly) obtaining a waterfall flow.
    private String feedStr = DEFAULT_FEED_STR;
    /**
     * Toolbar entry list
     */
    private LinearLayout entryListLayout;
    /**
     * Handler that dismisses the bubble popup
     */
    private Handler messageHandler = new Handler();

    /**
     * 返回顶部按钮和底部按钮区域
     * Back-to-top button and bottom buttons area
     */
    private ImageView backToTopButton;
    /**
     * Holds the floating buttons built by updateBottomButtons; its children are removed and
     * rebuilt on every emission.
     */
    private LinearLayout bottomButtonsLayout;
    /**
     * Its minimum height is set to toolbarHeight, which already includes the status bar height on
     * KitKat and later, so this layout never shrinks below the toolbar.
     */
    private LinearLayout scrollBarLayout;
    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBar;
    /**
     * Behavior read from the app bar's CoordinatorLayout params; setAppBarDragEnabled installs a
     * new drag callback on it each time it is called.
     */
    public MallHomeBehavior homeBehavior;
    /**
     * 标题区域顶部背景图控件、顶部区域中的title组件
     * Title area top background image control, title component in the top area.
     */
    private Toolbar toolbar;
    /**
     * Receives the toolbar title from setToolbarTitle, which ignores updates while this is null.
     */
    private TextView titleText;
    /**
     * gameRulesImage and gameRuleIcon load the same image, open the same link and are shown or
     * hidden together in updateGameRule.
     */
    private BilipayImageView gameRulesImage;
    private BilipayImageView gameRuleIcon;
    /**
     * bannerImage1 to bannerImage4 and floatingCardImage make up the OLD banner layout;
     * applyAbTestVariant fills them with local drawables.
     */
    private StaticImageView bannerImage1;
    private ImageView bannerImage2;
    private StaticImageView bannerImage3;
    private StaticImageView bannerImage4;
    private ImageView floatingCardImage;
    /**
     * Kept so the endless floating-card animation can be cancelled before a restart, when
     * switching to NEW, and in onDestroy.
     */
    private ObjectAnimator floatingCardAnimator;
    /**
     * Toolbar height in pixels from its layout params, plus the status bar height on KitKat and
     * later; read by initScrollBar.
     */
    private int toolbarHeight;
    /**
     * True while the app bar is fully collapsed, so the header is reset only once when the app bar
     * starts to open again.
     */
    private boolean toolbarOpaque = false;
    /**
     * The first onResume after creation leaves the header alone; later resumes restart it.
     */
    private boolean firstResume = true;
    /**
     * Overlay for the feed's loading, empty and error states; hidden again when the state becomes
     * FINISH.
     */
    private TipsDelegate tipsDelegate;
    private View tipsView;
    /**
     * Hidden whenever title data arrives as null.
     */
    private View titleContainer;
    /**
     * Whether the new AB test banner is shown
     */
    private boolean newAbVariantShown = false;

    /**
     * Null means no filter label is selected; onFeedsLoaded treats null and empty keywords as the
     * same selection.
     */
    public static final String DEFAULT_FEED_STR = null;
    /**
     * Containers of the OLD and NEW banner layouts; after applyAbTestVariant exactly one of the
     * two is visible.
     */
    private View bannerV1Container;
    private View bannerV2Container;
    /**
     * Page-level pull-to-refresh; the app bar offset listener enables it only while the app bar is
     * fully expanded.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only given colours and disabled in initRefreshLayout; no refresh listener is set on it here.
     */
    private SwipeRefreshLayout feedsRefreshLayout;
    /**
     * Fetched from the router under the key "account" and used to require login before some entry
     * and button clicks.
     */
    private AccountServiceImpl accountService;
    /**
     * 气泡需求
     */
    private BubblePopupWindow bubblePopup;
    /**
     * Content view of the bubble, inflated fresh in showPopup each time a new text is shown.
     */
    private View popupView;
    private View titleImageArea;
    private BilipayImageView titleImage;
    private TextView mallTitleText;
    /**
     * Screen width in dp, not pixels; initBanner multiplies it and converts the result back with
     * dp2px.
     */
    private int screenWidth;
    /**
     * Last alpha target given to the back-to-top button; updateBackToTopAlpha compares against it
     * to avoid restarting the same animation.
     */
    private float backToTopAlpha = 0f;
    private ScrollEdgeListener feedScrollListener;
    /**
     * Set when the app bar reaches full collapse and cleared when it opens; onResume also uses it
     * to decide whether to reset the header.
     */
    private boolean appBarCollapsed;
    /**
     * Stays null if getContext() returned null in initBanner, so every caller checks it first.
     */
    private BlindBoxHeaderUIDelegate headerDelegate;
    /**
     * Light strip created in initLightBg; initTipsView copies its measured height to the tips
     * view.
     */
    private FrameLayout lightBgLayout;

    /**
     * 布局入口
     * Layout entrance
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false because the inflated view is returned to the caller instead of
        // being added to container here.
        return inflater.inflate(R.layout.mall_blind_box_fragment_layout, container, false);
    }

    /**
     * View初始化
     * View initialization
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model must exist before the init methods below, since initFeed and
        // initFilterLabels pass it to their adapters and the listeners call it.
        initViewModel();

        // Order matters below. initToolbar (run by super.onViewCreated) sets toolbarHeight and
        // screenWidth for initScrollBar and initBanner. initSwipeRefresh must precede initAppBar,
        // whose offset listener uses swipeRefreshLayout. initFeed creates lightBgLayout, which
        // initTipsView measures.
        initHandler();
        // The account service is fetched here because entry and bottom button clicks check login
        // through it.
        initAccountAndEntries(view);

        //下拉刷新
        //Pull-down refresh
        initSwipeRefresh(view);

        // Registers the offset listener that toggles swipeRefreshLayout and the toolbar
        // background.
        initAppBar(view);
        initScrollBar(view);
        initBanner(view);
        initTitle(view);
        initFilterLabels(view);
        initRefreshLayout(view);

        //初始化RecyclerView，loadMore， addOnScrollListener
        //Initialize RecyclerView, loadMore, and addOnScrollListener.
        initFeed(view);
        //置顶按钮及绑定返回顶部的点击事件
        //Top button and click event to return to top
        initBackToTop(view);
        initTipsView(view);

        // Observers are attached before loadInitialData so the results of that load reach the
        // views.
        observeViewModel();
        // loadData starts the whole-page load; its progress comes back through getStateData as
        // LOAD, ERROR or FINISH.
        loadInitialData();
    }

    /**
     * 气泡消息区域
     * Bubble message area
     */
    private void initHandler() {
        // Replaces the default Handler assigned at the field; only message code 0 is handled, and
        // it dismisses the bubble popup.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        //移除需要发送的信息
                        messageHandler.removeMessages(msg.what);
                        if (null != bubblePopup && bubblePopup.isShowing()) {
                            bubblePopup.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, so the Handler's own
                // handleMessage is not called.
                return true;
            }
        });
    }

    private void initRefreshLayout(View view) {
        feedsRefreshLayout = view.findViewById(R.id.mall_blind_box_feeds_refresh_layout);
        feedsRefreshLayout.setColorSchemeColors(UiUtils.getColor(R.color.mall_blind_box_refresh));
        // This layout is disabled right away; refreshing the page goes through swipeRefreshLayout
        // instead.
        feedsRefreshLayout.setEnabled(false);
    }

    private void initTipsView(View view) {
        tipsView = view.findViewById(R.id.blind_box_tips_views);
        tipsDelegate = new TipsDelegate(tipsView);
        // The tips overlay takes the light background's height so it covers the same area;
        // measure(0, 0) uses UNSPECIFIED specs, which yields the wrapped content height.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tipsView.getLayoutParams();
        if (lightBgLayout != null) {
            lightBgLayout.measure(0, 0);
            params.height = lightBgLayout.getMeasuredHeight();
        }
        tipsView.setLayoutParams(params);
        // The retry button reloads only the feed for the current label, not the whole page.
        tipsDelegate.setOnButtonClickListener(newView -> viewModel.reloadFeeds(feedStr));
    }

    private void initScrollBar(View view) {
        scrollBarLayout = view.findViewById(R.id.mall_blind_box_scroll_bar_layout);
        // toolbarHeight is already set here because super.onViewCreated ran initToolbar.
        scrollBarLayout.setMinimumHeight(toolbarHeight);
    }

    /**
     * 底部按钮区域和返回顶部按钮
     * Bottom buttons area and back-to-top button
     */
    private void initBackToTop(View view) {
        bottomButtonsLayout = view.findViewById(R.id.mall_blind_box_Bottom_buttons_list);
        backToTopButton = view.findViewById(R.id.mall_blind_box_back_to_top);
        // Starts invisible, matching the initial backToTopAlpha of 0, so the first show really
        // animates.
        backToTopButton.setAlpha(0f);
        backToTopButton.setOnClickListener((view1) -> {
            // 底部浮动按钮置顶功能 置顶点
            MallStatisticsReporter.INSTANCE.trackPageClick((R.string.mall_statistics_magicpage_top_click),
                    R.string.mall_statistics_magicpage_pv);
            // Jumps the feed to the top and expands the app bar without animation.
            scrollToTopAndExpand();
        });
    }

    private void initFeed(View view) {
        feedList = view.findViewById(R.id.mall_blind_box_feed);
        feedAdapter = new BlindBoxFeedAdapter(this, viewModel, feedStr);
        // Two vertical columns; reportFeedVisibleRange relies on this span count when it allocates
        // two-element position arrays.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        feedList.setLayoutManager(gridLayoutManager);
        feedList.setAdapter(feedAdapter);
        // With no item animator, page inserts and label switches draw at once without change
        // animations.
        feedList.setItemAnimator(null);
        feedList.setHasFixedSize(true);

        // Scroll listeners are added before the tracker so load-more and edge detection are in
        // place before any scroll is reported.
        initFeedScrollListeners();
        initLightBg(view);

        // The tracker reports visible position ranges of the feed to onItemsVisible for exposure
        // reporting.
        ScrollItemTracker tracker = new ScrollItemTracker();
        tracker.setListener(this);
        tracker.attachToRecyclerView(feedList);
    }

    private void initLightBg(View view) {
        lightBgLayout = view.findViewById(R.id.mall_blind_box_light_bg);
        ImageView imgView01 = view.findViewById(R.id.mall_blind_box_light_bg_img01);
        ImageView imgView02 = view.findViewById(R.id.mall_blind_box_light_bg_img02);
        ImageView imgView03 = view.findViewById(R.id.mall_blind_box_light_bg_img03);
        ImageView imgView04 = view.findViewById(R.id.mall_blind_box_light_bg_img04);
        // The four lights start 500 ms apart so they blink out of phase.
        startLightBlink(imgView01, 0);
        startLightBlink(imgView02, 500);
        startLightBlink(imgView03, 1000);
        startLightBlink(imgView04, 1500);
    }

    /**
     * 彩色闪烁灯
     * Colour flashing light
     */
    private void startLightBlink(ImageView imageview, int delay) {
        // The fade-in runs from alpha 0.1 to 1.0 in 2000 ms after the given offset, and the
        // fade-out mirrors it with no offset.
        final AlphaAnimation animation01 = new AlphaAnimation(0.1f, 1.0f);
        animation01.setDuration(2000);
        // The start offset applies each time animation01 starts, so each cycle lasts 4000 ms plus
        // the delay; the fourth light, for example, takes 1500 + 2000 + 2000 = 5500 ms per cycle.
        animation01.setStartOffset(delay);
        final AlphaAnimation animation02 = new AlphaAnimation(1.0f, 0.1f);
        animation02.setDuration(2000);
        animation01.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-in ends the fade-out starts, and the fade-out restarts the
                // fade-in, so the blink loops with no stop condition here.
                imageview.startAnimation(animation02);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation02.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageview.startAnimation(animation01);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageview.startAnimation(animation01);
    }

    private void initFeedScrollListeners() {
        feedList.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only when the view model reports load-more state 2,
                // which prevents duplicate requests while scroll callbacks keep arriving.
                if (viewModel != null && viewModel.getLoadMoreState() == 2) {
                    viewModel.loadMoreFeeds(feedStr);
                    // The adapter is told a page is loading so it reflects the pending page.
                    feedAdapter.setLoadingMore(true);
                }
            }

            @Override
            public void setToolbarVisible(boolean showToolbar) {
                //置顶按钮是否展开
                //Whether the fixed button is expanded
                if (showToolbar == true && backToTopAlpha == 0) {
                    // 底部浮动按钮置顶功能 置顶展开
                    MallStatisticsReporter.INSTANCE.trackPageExpose((R.string.mall_statistics_magicpage_top_show),
                            R.string.mall_statistics_magicpage_pv);
                }
                setBackToTopVisible(showToolbar);
            }

            @Override
            public void setToolbarAlpha(float alpha) {
                // Intermediate alpha values from the scroll listener go through the same guard as
                // the show and hide calls.
                updateBackToTopAlpha(alpha);
            }
        });

        //只有首部第一个item展示的时候，才可以上下拖动
        // Only when the first item on the first page is displayed can it be dragged up and down.
        feedScrollListener = new ScrollEdgeListener() {
            @Override
            protected void onAtTop() {
                // At the top of the feed the app bar may be dragged, so the header can be pulled
                // open.
                setAppBarDragEnabled(true);
            }

            @Override
            protected void onLeftTop() {
                // Once the feed has scrolled away from the top, dragging the app bar is turned off
                // so gestures scroll the list.
                setAppBarDragEnabled(false);
            }
        };
        feedList.addOnScrollListener(feedScrollListener);
    }

    private void setBackToTopVisible(boolean show) {
        updateBackToTopAlpha(show ? 1 : 0);
        // A hidden button is made unclickable so taps on its transparent area do nothing.
        backToTopButton.setClickable(show);
    }

    private void updateBackToTopAlpha(float alpha) {
        //只有驱动变化时才执行
        //Execute only when driving changes
        if (backToTopAlpha != alpha) {
            if (alpha == 0) {
                //消失
                //Disappearance
                backToTopButton.animate().alpha(alpha).setDuration(500).setStartDelay(0).start();
            } else {
                //出现
                //present
                backToTopButton.animate().alpha(alpha).setDuration(500).setStartDelay(300).start();
            }
            // The target is stored at once, before the animation finishes, so the next call
            // compares against where the button is heading.
            backToTopAlpha = alpha;
        }
    }

    private void initFilterLabels(View view) {
        filterLabelsList = view.findViewById(R.id.mall_blind_box_filter_labels_strip);
        filterAdapter = new BlindBoxLabelAdapter(this, viewModel);
        // Labels are laid out in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterLabelsList.setLayoutManager(linearLayoutManager);
        filterLabelsList.setAdapter(filterAdapter);
        filterLabelsList.addOnScrollListener(new VisibleRangeScrollListener() {
            @Override
            public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
                // On each visible range change the strip reports label exposure through the same
                // check used after new labels arrive.
                onFilterVisibleRange(firstVisibleItem, lastVisibleItem);
            }
        });
    }

    private void initTitle(View view) {
        titleContainer = view.findViewById(R.id.mall_blind_box_title);
        mallTitleText = view.findViewById(R.id.moshi_title);
        titleImage = view.findViewById(R.id.moshi_title_image);
        titleImageArea = view.findViewById(R.id.moshi_title_image_area);
    }

    private void initBanner(View view) {
        bannerV1Container = view.findViewById(R.id.mall_blind_box_banner);
        bannerV2Container = view.findViewById(R.id.mall_blind_box_banner_v2);
        gameRulesImage = view.findViewById(R.id.mall_blind_box_banner_game_rules);
        gameRuleIcon = view.findViewById(R.id.iv_game_rule);
        if (getContext() != null) {
            // The header delegate needs a Context; without one it stays null and the NEW banner
            // cannot be used.
            headerDelegate = new BlindBoxHeaderUIDelegate(this, getContext(), view);
        }
        bannerImage1 = view.findViewById(R.id.mall_blind_box_banner_img01);
        bannerImage2 = view.findViewById(R.id.mall_blind_box_banner_img02);
        bannerImage3 = view.findViewById(R.id.mall_blind_box_banner_img03);
        bannerImage4 = view.findViewById(R.id.mall_blind_box_banner_img04);
        floatingCardImage = view.findViewById(R.id.mall_blind_box_banner_floating_card);

        FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) bannerImage2.getLayoutParams();
        // Banner disc size in dp is 1.248 times the screen width in dp; on a 360 dp screen that is
        // about 449 dp, converted to pixels by dp2px.
        layoutParams0.height = UiUtils.dp2px(getActivity(), 1.248f * screenWidth);
        //图片宽度和高度相等
        // The width and height of the picture are equal.
        layoutParams0.width = layoutParams0.height;
        // A negative top margin of 31% of the width lifts the square image upward; with a 1348 px
        // side the margin is about -417 px.
        layoutParams0.topMargin = -(int) (0.31f * layoutParams0.width);
        bannerImage2.setLayoutParams(layoutParams0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatingCardImage.getLayoutParams();
        // The floating card is a square 0.4 times the screen width, 144 dp on a 360 dp screen,
        // with margins of about 23 dp on the right and 57 dp at the bottom.
        layoutParams.height = UiUtils.dp2px(getActivity(), 0.4f * screenWidth);
        //图片宽度和高度相等
        // The width and height of the picture are equal.
        layoutParams.width = layoutParams.height;
        layoutParams.rightMargin = UiUtils.dp2px(getActivity(), 0.064f * screenWidth);
        layoutParams.bottomMargin = UiUtils.dp2px(getActivity(), 0.157f * screenWidth);
        floatingCardImage.setLayoutParams(layoutParams);
    }

    private void startBannerAnimations() {
        // Rotates the disc a full turn around its own centre every 20 seconds at constant speed,
        // repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        //设置无限循环
        // Setting up an unlimited loop
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(20000);
        bannerImage2.startAnimation(rotateAnimation);
        // applyAbTestVariant can run more than once, so the previous floating animator is
        // cancelled before a new one starts.
        if (floatingCardAnimator != null) {
            floatingCardAnimator.cancel();
        }
        ObjectAnimator animator = new ObjectAnimator();
        // Moves the card down 30 px, up to -30 px and back to 0 over 5 seconds, repeating without
        // end.
        animator = ObjectAnimator.ofFloat(floatingCardImage, "translationY", 0, 30, -30, 0);
        animator.setRepeatCount(-1);
        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // Stored so later calls and onDestroy can cancel it.
        floatingCardAnimator = animator;
    }

    /**
     * 获取账号服务和顶部入口区域
     * Get the account service and the toolbar entry area
     */
    private void initAccountAndEntries(View view) {
        // The router service is cast to AccountServiceImpl, whose isLogin and startLogin the click
        // handlers use.
        accountService = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
        entryListLayout = view.findViewById(R.id.toolbar_entry_list);
    }

    private void loadInitialData() {
        // loadData starts the whole-page load that fills every LiveData observed below.
        if (viewModel != null) {
            viewModel.loadData();
        }
    }

    /**
     * 下拉刷新模块
     * Drop-down refresh module
     */
    private void initSwipeRefresh(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mall_blind_box_swipeRefresh);
        swipeRefreshLayout.setColorSchemeColors(UiUtils.getColor(R.color.mall_blind_box_refresh));
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // A page refresh resets the header's ready count before new banner data comes
                    // in.
                    if (headerDelegate != null) {
                        headerDelegate.resetReadyCount();
                    }
                    // Clears the selected label, also in the feed adapter through setFeedStr, so
                    // the refreshed page starts unfiltered.
                    setFeedStr(DEFAULT_FEED_STR);
                    viewModel.refresh(feedStr);
                });
    }

    /**
     * Init ViewModel
     */
    private void initViewModel() {
        // Scoped to this fragment, so the same BlindBoxViewModel instance is returned after
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(BlindBoxViewModel.class);
        // The request object must be set before loadData or refresh is called on the model.
        viewModel.setRequest(new BlindBoxInitRequest());
    }

    /**
     * 与Behavior相关的内容
     * Behavior-related content
     */
    private void initAppBar(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.mall_blind_box_coordinatorLayout);
        appBar = (AppBarLayout) view.findViewById(R.id.mall_blind_box_app_bar);
        // The layout must give the app bar a MallHomeBehavior, or this cast fails.
        homeBehavior = (MallHomeBehavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener)
                (appBarLayout, offset) -> {
                    // Offset 0 means the app bar is fully expanded and negative values mean it is
                    // scrolled up; pull-to-refresh is only enabled at full expansion.
                    if (offset >= 0) {
                        //开始下拉
                        //Start pulling down
                        swipeRefreshLayout.setEnabled(true);
                    } else if (offset < 0) {
                        //开始上拉
                        //Pull up to start
                        swipeRefreshLayout.setRefreshing(false);
                        // Any refresh indicator is stopped before disabling, so it does not stay
                        // visible once the header has scrolled away.
                        swipeRefreshLayout.setEnabled(false);
                    }
                    //判断顶部状态栏是否透明
                    //Judging whether the top status bar is transparent or not
                    if (appBarLayout != null) {
                        // Total scroll range plus offset is 0 only at full collapse, for example
                        // range 600 and offset -600; the toolbar then gets a solid colour and the
                        // header delegate is stopped.
                        if (appBarLayout.getTotalScrollRange() + offset == 0) {
                            appBarCollapsed = true;
                            toolbar.setBackgroundColor(UiUtils.getColor(R.color.mall_blind_box_toolbar));
                            if (headerDelegate != null) {
                                headerDelegate.stop();
                            }
                            toolbarOpaque = true;
                        } else if (toolbarOpaque) {
                            toolbarOpaque = false;
                            if (headerDelegate != null) {
                                headerDelegate.reset();
                            }
                        }
                        if (appBarCollapsed) {
                            // As soon as the app bar opens even one pixel from full collapse, the
                            // toolbar's gradient drawable is restored.
                            if (appBarLayout.getTotalScrollRange() + offset > 0) {
                                appBarCollapsed = false;
                                toolbar.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.mall_blind_box_toolbar_bg));
                            }
                        }
                    }
                });
    }

    /**
     * 监听ViewModel数据
     * Observe ViewModel data
     */
    private void observeViewModel() {
        if (viewModel != null) {
            // Observers are bound to the fragment's lifecycle, so they only receive values while
            // it is started.
            viewModel.getRefreshingData().observe(this, refreshing -> setRefreshing(refreshing));
            viewModel.getStateData().observe(this, state -> onLoadStateChanged(state));
            viewModel.getEntryListData().observe(this, entryLists -> updateEntryList(entryLists));
            viewModel.getToolbarTitleData().observe(this, toolbarTitle -> setToolbarTitle(toolbarTitle));
            viewModel.getTitleData().observe(this, mallTitle -> updateTitle(mallTitle));
            viewModel.getGameRuleData().observe(this, rule -> updateGameRule(rule));
            viewModel.getFilterLabelsData().observe(this, filterLabels -> updateFilterLabels(filterLabels));
            // The first page and later pages arrive on separate streams; 0 and 1 tell
            // onFeedsLoaded and the adapter which one it is.
            viewModel.getFirstPageFeedsData().observe(this, feeds -> onFeedsLoaded(0, feeds));
            viewModel.getMoreFeedsData().observe(this, feeds -> onFeedsLoaded(1, feeds));
            // 观察底部按钮区域
            // Observe the bottom button area
            viewModel.getBottomButtonsData().observe(this, buttons -> updateBottomButtons(buttons));
            viewModel.getPopupTextData().observe(this, popupText -> showPopup(popupText));
            // The A/B value is cast to int and compared with AbTest.OLD; any other value selects
            // the NEW banner.
            viewModel.getAbTestData().observe(this, newVariant -> applyAbTestVariant((int) newVariant));
            viewModel.getBannerData().observe(this, banner -> updateBanner(banner));
        }
    }

    private void applyAbTestVariant(int abTestVariant) {
        // OLD layout: local drawables, the rotating disc and floating card animations, and only
        // the V1 container visible.
        if (abTestVariant == BlindBoxHeaderUIDelegate.AbTest.OLD.getValue()) {
            bannerImage1.setImageResource(R.drawable.mall_blind_box_banner_img01);
            bannerImage2.setImageResource(R.drawable.mall_blind_box_banner_img02);
            bannerImage3.setImageResource(R.drawable.mall_blind_box_banner_img03);
            bannerImage4.setImageResource(R.drawable.mall_blind_box_banner_img04);
            floatingCardImage.setImageResource(R.drawable.mall_blind_box_banner_floating_card);
            startBannerAnimations();
            bannerV1Container.setVisibility(View.VISIBLE);
            bannerV2Container.setVisibility(View.GONE);
            // 切回OLD时需要清空newAbVariantShown。
            // We need to empty newAbVariantShown when we cut back to OLD.
            newAbVariantShown = false;
            // 停止动画;
            // Stop animation;
            if (headerDelegate != null) {
                // The NEW header is stopped because its container is now hidden.
                headerDelegate.stop();
            }
        } else {
            // 需要显示NEW，判断是否是首次切换。
            // Need to display NEW to determine if it is the first switch.
            if (!newAbVariantShown && headerDelegate != null) {
                // The loading state is shown only on the first switch to NEW since the last OLD,
                // because newAbVariantShown stays true until OLD is applied again.
                headerDelegate.showLoading();
            }
            // clearAnimation stops the disc's RotateAnimation, but the floating card moves through
            // an ObjectAnimator, which has to be cancelled separately.
            bannerImage2.clearAnimation();
            floatingCardImage.clearAnimation();
            if (floatingCardAnimator != null) {
                floatingCardAnimator.cancel();
            }
            bannerV1Container.setVisibility(View.GONE);
            bannerV2Container.setVisibility(View.VISIBLE);
            // Set after the switch so later NEW values skip showLoading.
            newAbVariantShown = true;
        }
    }

    private void updateBanner(final BlindBoxBannerBean banner) {
        // Without a header delegate the banner data is dropped.
        if (headerDelegate == null) {
            return;
        }
        // Resources are loaded only for fresh data; a banner served from cache does not trigger a
        // download.
        if (!banner.isFromCache()) {
            headerDelegate.loadResources(banner.getFileTypeMap());
        }
        // A new callback replaces the previous one for each banner, so only the latest banner's
        // callback acts.
        headerDelegate.setCallback(new BlindBoxHeaderUIDelegate.Callback() {
            @Override
            public void onReady() {
                if (banner.isFromCache()) {
                    return;
                }
                // The delegate is stopped, given the new banner and then reset, so playback starts
                // again with the new data.
                headerDelegate.stop();
                headerDelegate.setBannerData(banner);
                headerDelegate.reset();
            }

            @Override
            public void onError() {
                // If the NEW header fails, the page falls back to the OLD banner, which also stops
                // the delegate.
                applyAbTestVariant(BlindBoxHeaderUIDelegate.AbTest.OLD.getValue());
            }
        });
    }

    /**
     * feeds列表状态
     * 状态分层逻辑
     * Feeds list status status layering logic
     *
     * @param state String
     */
    private void onLoadStateChanged(String state) {
        if (state == null) {
            // A null state is handled like FINISH, so the content is shown.
            state = "FINISH";
        }
        switch (state) {
            // Feed-level states hide the list and show the tips overlay; app bar dragging is
            // enabled because there is no list to scroll.
            case "FEEDS_LOAD":
                feedList.setVisibility(View.GONE);
                showFeedsLoading();
                setAppBarDragEnabled(true);
                break;
            case "FEEDS_EMPTY":
                feedList.setVisibility(View.GONE);
                showFeedsEmpty();
                setAppBarDragEnabled(true);
                break;
            case "FEEDS_ERROR":
                feedList.setVisibility(View.GONE);
                // 提示页面展示
                showFeedsError();
                setAppBarDragEnabled(true);
                break;
            /*
             *整体页面的状态有三种：失败、加载中、完成
             */
            case "LOAD":
                // The page-level states LOAD, ERROR and FINISH use the base class's loading, error
                // and content views.
                showLoadingView();
                break;
            case "ERROR":
                setRefreshing(false);
                showErrorView();
                break;
            case "FINISH":
                // FINISH shows the list again, stops the refresh indicator and hides the feed tips
                // overlay.
                feedList.setVisibility(View.VISIBLE);
                setRefreshing(false);
                tipsView.setVisibility(View.GONE);
                showContentView();
                break;
        }
    }

    /**
     * 错误状态封装函数
     * Error status encapsulation function
     */
    private void showFeedsError() {
        tipsDelegate.showError();
        tipsDelegate.setBackgroundColor(R.color.mall_transparent);
        tipsDelegate.setButtonBackground(R.drawable.mall_tips_btn_bg_night);
        tipsDelegate.setExtendTextColor(R.color.mall_tips_extend_text_night);
        tipsDelegate.setEnabled(true);
        // Loading and error overlays get an offset of 60 and night-style button colours; the empty
        // overlay keeps its default offset.
        tipsDelegate.setOffset(60);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载封装函数
     * Load Package Function
     */
    private void showFeedsLoading() {
        tipsDelegate.showLoading();
        tipsDelegate.setBackgroundColor(R.color.mall_transparent);
        tipsDelegate.setButtonBackground(R.drawable.mall_tips_btn_bg_night);
        tipsDelegate.setExtendTextColor(R.color.mall_tips_extend_text_night);
        tipsDelegate.setEnabled(true);
        tipsDelegate.setOffset(60);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * 缺省状态封装函数
     * Default state encapsulation function
     */
    private void showFeedsEmpty() {
        // The empty state shows the page's own empty-tip text.
        tipsDelegate.showEmpty((UiUtils.getString(R.string.mall_blind_box_empty_tip)));
        tipsDelegate.setBackgroundColor(R.color.mall_transparent);
        tipsDelegate.setExtendTextColor(R.color.mall_tips_extend_text_night);
        tipsDelegate.setEnabled(true);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * 更新FEEEDS
     * UPDATE FEEEDS
     *
     * @param firstLoadOrLoadMore 0 for the first page, 1 for more pages
     * @param feedsList
     */
    private void onFeedsLoaded(final int firstLoadOrLoadMore, BlindBoxFeedsListBean feedsList) {
        if (feedsList == null) {
            // A null result still reaches the adapter with its mode, so it can react to a page
            // that did not arrive.
            feedAdapter.updateFeeds(firstLoadOrLoadMore, null);
            return;
        }
        // Only apply feeds that belong to the currently selected label
        if ((!TextUtils.isEmpty(feedsList.getFeedStr()) && feedsList.getFeedStr().equals(feedStr)
                || (TextUtils.isEmpty(feedsList.getFeedStr()) && TextUtils.isEmpty(feedStr)))) {
            //更新UI
            // Update UI
            feedAdapter.updateFeeds(firstLoadOrLoadMore, feedsList);
            // For a first page that matches the selected label, the list jumps to the top and a
            // short page triggers an early next-page load.
            if (firstLoadOrLoadMore == 0) {
                // Scroll the feed back to the top for the first page
                resetScroll();
                //feed流不满一页时预加载
                //Preloading when the feed stream does not fill a page
                preloadMoreIfShort(feedsList);
            }
            // Posted so exposure is measured after the new items have been laid out.
            feedList.post(() -> {
                reportFeedVisibleRange();
            });
        } else if (firstLoadOrLoadMore == 1) {
            // Results whose keyword differs from feedStr are stale: both must be equal and
            // non-empty, or both empty. After switching from label A to B, a late first page for A
            // is ignored, and a late extra page for A sends null to the adapter for mode 1.
            feedAdapter.updateFeeds(firstLoadOrLoadMore, null);
        }
    }

    private void preloadMoreIfShort(BlindBoxFeedsListBean feedsList) {
        // Estimates how many items fill a screen from the first child's natural height; if nothing
        // is laid out yet, the limit falls back to 10.
        View firstItem = feedList.getChildAt(0);
        int itemHeight = 0;
        if (firstItem != null) {
            firstItem.measure(0, 0);
            itemHeight = firstItem.getMeasuredHeight();
        }
        // Example: a 2000 px screen and 450 px items give 2000 / 450 + 1 = 5, so a first page of 5
        // items or fewer starts the next load at once.
        int limitRows = itemHeight == 0 ? 10 : ScreenUtils2.getScreenHeight(getActivity()) / itemHeight + 1;
        if (feedsList.getList() != null && feedsList.getList().size() <= limitRows) {
            // Without this, a page too short to scroll would never reach the load-more scroll
            // trigger.
            viewModel.loadMoreFeeds(feedStr);
            feedAdapter.setLoadingMore(true);
        }
    }

    /**
     * 筛选词加载
     * Filter word loading
     */
    private void updateFilterLabels(List<BlindBoxFilterLabelBean> filterLabels) {
        if (filterAdapter != null) {
            filterAdapter.setLabels(filterLabels);
            // New labels reset the strip to its first label.
            scrollFilterToStart();
        }
        // Posted so label exposure is measured after the strip has laid out the new labels.
        feedList.post(() -> {
            reportFilterVisibleRange();
        });
    }

    /**
     * 判断title是否为空，解决带跳转和不带跳转的逻辑
     * Determine whether the title is empty or not, and solve the logic with and without jump.
     */
    private void updateTitle(BlindBoxTitleBean title) {
        if (title != null) {
            // A title with an image URL gets a clickable image area that opens jumpUrl; without
            // one, only the text is shown.
            titleContainer.setVisibility(View.VISIBLE);
            mallTitleText.setText(title.getTitle());
            if (title.getImgUrl() != null) {
                com.mall.base.ImageLoader.loadImage(title.getImgUrl(), titleImage);
                titleImageArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(title.getJumpUrl());
                    }
                });
                titleImageArea.setVisibility(View.VISIBLE);
            } else {
                titleImageArea.setVisibility(View.GONE);
            }
        } else {
            titleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 加载玩法Icon
     * Load Play Style Icon
     *
     * @param rule
     */
    private void updateGameRule(BlindBoxGameRuleBean rule) {
        if (rule != null) {
            // Both rule views show the same image and open the same link; a null rule hides both.
            com.mall.base.ImageLoader.loadImage(rule.getImgUrl(), gameRulesImage);
            com.mall.base.ImageLoader.loadImage(rule.getImgUrl(), gameRuleIcon);
            gameRulesImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(rule.getJumpUrl());
                }
            });
            gameRuleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(rule.getJumpUrl());
                }
            });
            gameRulesImage.setVisibility(View.VISIBLE);
            gameRuleIcon.setVisibility(View.VISIBLE);
        } else {
            gameRulesImage.setVisibility(View.GONE);
            gameRuleIcon.setVisibility(View.GONE);
        }
    }

    private void setToolbarTitle(String toolbarTitle) {
        // Updates before initToolbar has found the title view are ignored.
        if (titleText != null) {
            titleText.setText(toolbarTitle);
        }
    }

    private void setRefreshing(Boolean refresh) {
        if (swipeRefreshLayout != null) {
            // Null-checked because the refreshing LiveData can emit before or after the view
            // exists.
            swipeRefreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * 底部按钮区
     * Bottom button area
     */
    private void updateBottomButtons(List<BlindBoxBottomButtonsBean> buttons) {
        List<View> bottomButtonsList = new ArrayList<>();
        // Only entries with both a jump URL and an image URL are kept; among those only types 3
        // and 4 are used and other types are dropped.
        if (buttons != null && buttons.size() > 0) {
            for (int index = 0; index < buttons.size(); index++) {
                BlindBoxBottomButtonsBean item = buttons.get(index);
                if (item != null && !TextUtils.isEmpty(item.getJumpUrl()) && !TextUtils.isEmpty(item.getImgUrl())) {
                    int buttonType = item.getButtonType();
                    // Type 4 goes first, type 3 goes last
                    if (buttonType == 4) {
                        // Type 4 buttons are inserted at the front, so later ones come before
                        // earlier ones, while type 3 buttons are appended. Example: types 3 (a), 4
                        // (b), 4 (c) become the order c, b, a.
                        bottomButtonsList.add(0, createBottomButton(item, index));
                    }
                    if (buttonType == 3) {
                        bottomButtonsList.add(bottomButtonsList.size(), createBottomButton(item, index));
                    }
                }
            }
        }

        //隐藏区域
        if (bottomButtonsList.size() < 1 && null != bottomButtonsLayout) {
            // An empty or missing list simply clears the area; otherwise old buttons are removed
            // before the new ones are added.
            bottomButtonsLayout.removeAllViews();
        } else if (null != bottomButtonsLayout) {
            bottomButtonsLayout.removeAllViews();
            //填充区域
            //Filling in the area
            for (int index = 0; index < bottomButtonsList.size(); index++) {
                bottomButtonsLayout.addView(bottomButtonsList.get(index));
            }
        }
    }

    private View createBottomButton(BlindBoxBottomButtonsBean button, final int index) {
        int buttonType = button.getButtonType();
        ScalableImageView buttons = new ScalableImageView(getActivity());
        LinearLayout.LayoutParams imgParams;
        // Type 4 buttons are 76 by 108 dp; other types are 45 dp squares with a 12 dp right
        // margin.
        if (buttonType == 4) {
            imgParams = new LinearLayout.LayoutParams(
                    UiUtils.dp2px(getActivity(), 76),
                    UiUtils.dp2px(getActivity(), 108)
            );
            imgParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            imgParams.bottomMargin = UiUtils.dp2px(getActivity(), 12);
        } else {
            imgParams = new LinearLayout.LayoutParams(
                    UiUtils.dp2px(getActivity(), 45),
                    UiUtils.dp2px(getActivity(), 45)
            );
            imgParams.rightMargin = UiUtils.dp2px(getActivity(), 12);
        }
        // Bottom-right gravity and a 12 dp bottom margin then apply to every button type.
        imgParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imgParams.bottomMargin = UiUtils.dp2px(getActivity(), 12);
        buttons.setLayoutParams(imgParams);
        // FIT_END scales the image to fit and aligns it to the end of the view.
        buttons.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
        com.mall.base.ImageLoader.loadImage(button.getImgUrl(), buttons);
        // 显示上报
        // Exposure report
        if (buttonType == 3) {
            MallStatisticsReporter.INSTANCE.trackPageExpose((R.string.mall_statistics_magicpage_test_show),
                    R.string.mall_statistics_magicpage_pv);
        }
        buttons.setOnClickListener((View.OnClickListener) (view) -> {
            // Type 3 opens its link directly and logs a click event.
            if (buttonType == 3) {
                // 点击上报
                MallStatisticsReporter.INSTANCE.trackPageClick((R.string.mall_statistics_magicpage_test_click),
                        R.string.mall_statistics_magicpage_pv);
                openUrl(button.getJumpUrl());
            }
            if (buttonType == 4) {
                // Type 4 asks for login only when the bean requires it and the user is not logged
                // in; otherwise it opens the link.
                if (button.isNeedLogin() && !accountService.isLogin()) {
                    accountService.startLogin(getContext(), null, 204);
                } else {
                    openUrl(button.getJumpUrl());
                }
            }
        });
        return buttons;

    }

    /**
     * 顶部入口加载
     * Toolbar entry loading
     *
     * @param entryLists 入口数据
     */
    private void updateEntryList(List<BlindBoxEntryListBean> entryLists) {
        List<View> entryLists2 = new ArrayList<>();
        // Entries without a jump URL are skipped; an image URL is preferred over a title, and
        // entries with neither are dropped.
        if (entryLists != null && entryLists.size() > 0) {
            for (int index = 0; index < entryLists.size(); index++) {
                BlindBoxEntryListBean item = entryLists.get(index);
                if (!TextUtils.isEmpty(item.jumpUrl)) {
                    if (!TextUtils.isEmpty(item.imgUrl)) {
                        entryLists2.add(createEntryIcon(item, index));
                    } else if (!TextUtils.isEmpty(item.title)) {
                        entryLists2.add(createEntryText(item, index));
                    }
                }
            }
        }

        //隐藏区域
        if (entryLists2.size() < 1 && null != entryListLayout) {
            // An empty result clears the toolbar entry area; otherwise it is cleared and refilled
            // in order.
            entryListLayout.removeAllViews();
        } else if (null != entryListLayout) {
            entryListLayout.removeAllViews();
            //填充区域
            //Filling in the area
            for (int index = 0; index < entryLists2.size(); index++) {
                entryListLayout.addView(entryLists2.get(index));
            }
        }
    }

    private View createEntryIcon(BlindBoxEntryListBean item, final int index) {
        int buttonType = item.getButtonType();
        ScalableImageView entrys = new ScalableImageView(getActivity());
        LinearLayout.LayoutParams imgParams;
        // Icon entries are 22 dp squares with a 24 dp left margin, centred vertically in the
        // toolbar row.
        imgParams = new LinearLayout.LayoutParams(
                UiUtils.dp2px(getActivity(), 22),
                UiUtils.dp2px(getActivity(), 22)
        );
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        imgParams.leftMargin = UiUtils.dp2px(getActivity(), 24);
        entrys.setLayoutParams(imgParams);
        entrys.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
        com.mall.base.ImageLoader.loadImage(item.imgUrl, entrys);
        // Types 2 and 1 log their own exposure events when the icon is built.
        if (buttonType == 2) {
            MallStatisticsReporter.INSTANCE.trackPageExpose((R.string.mall_statistics_magicpage_box_show),
                    R.string.mall_statistics_magicpage_pv);
        }
        if (buttonType == 1) {
            MallStatisticsReporter.INSTANCE.trackPageExpose((R.string.mall_statistics_magicpage_search_show),
                    R.string.mall_statistics_magicpage_pv);
        }
        entrys.setOnClickListener((View.OnClickListener) (view) -> {
            if (buttonType == 2) {
                MallStatisticsReporter.INSTANCE.trackPageClick((R.string.mall_statistics_magicpage_box_click),
                        R.string.mall_statistics_magicpage_pv);
            }
            if (buttonType == 1) {
                MallStatisticsReporter.INSTANCE.trackPageClick((R.string.mall_statistics_magicpage_search_click),
                        R.string.mall_statistics_magicpage_pv);
            }
            //判断登陆状态
            //Determining Login Status
            String linkUrl = item.jumpUrl;
            // Type 2 always asks for login first when the user is logged out, without checking a
            // bean flag.
            if (buttonType == 2 && !accountService.isLogin()) {
                accountService.startLogin(getContext(), null, 204);
            } else {
                openUrl(linkUrl);
            }
        });
        return entrys;
    }

    /**
     * 页面气泡
     * Page bubble popup
     */
    private void showPopup(String popupText) {
        // The bubble shows only for a non-empty text that differs from the last text stored under
        // BLINDBOX_POPUP, so the same text appears once across launches.
        if (!TextUtils.isEmpty(popupText)
                && !popupText.equals(PreferenceStore.getInstance().getString("BLINDBOX_POPUP", ""))) {
            popupView = getLayoutInflater().inflate(R.layout.mall_blind_box_tag_popup_view, null, false);
            ((TextView) popupView.findViewById(R.id.mall_blind_box_pop_text)).setText(popupText);
            // Measured with unspecified specs to learn the text's natural width.
            popupView.measure(0, 0);
            //设置参数
            //Setup Parameters
            bubblePopup = new BubblePopupWindow(getActivity());
            bubblePopup.setFocusable(false);
            // Popup width is the content width plus padding on both sides, capped at the screen
            // width.
            int popupWidth = Math.min(popupView.getMeasuredWidth() + BubbleRelativeLayout.paddingPx * 2,
                    ScreenUtils2.getScreenWidth(getActivity()));
            bubblePopup.setWidth(popupWidth);
            // -2 is WRAP_CONTENT, so the popup height follows its content.
            bubblePopup.setHeight(-2);
            bubblePopup.setBubbleContent(popupView);
            bubblePopup.setFillColor(UiUtils.getColor(R.color.mall_blind_box_popup));
            // The margin is half the 22 dp entry icon plus half its 24 dp margin, 23 dp; with a
            // 300 px popup and 69 px margin the leg ratio is 1 - 69/300 = 0.77.
            float popupMargin = UiUtils.dp2px(getActivity(), 22) / 2f + UiUtils.dp2px(getActivity(), 24) / 2f;
            bubblePopup.setLegRatio(1.0f - popupMargin / popupWidth);

            // After 500 ms any showing bubble is closed, the new one is shown below the toolbar
            // against the right edge, and message 0 is queued to dismiss it 4 seconds later.
            messageHandler.postDelayed(() -> {
                if(bubblePopup.isShowing()) {
                    bubblePopup.dismiss();
                }
                bubblePopup.showBubble(toolbar, Gravity.BOTTOM,
                        ScreenUtils2.getScreenWidth(getActivity()) - popupWidth, 0);
                Message message = Message.obtain();
                message.what = 0;
                message.obj = null;
                messageHandler.sendMessageDelayed(message, 4000);
            }, 500);
            // The text is stored right away, so a new fragment does not show it again even if the
            // delayed show never ran.
            popupView.setVisibility(View.VISIBLE);
            //防止下次意外重复展现
            //Prevent unintended repeat performances
            PreferenceStore.getInstance().putString("BLINDBOX_POPUP", popupText);
        }
    }

    private View createEntryText(BlindBoxEntryListBean item, final int index) {
        TextView entrys = new TextView(getActivity());
        entrys.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        entrys.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, so the 10 px left inset changes in size with screen density.
        entrys.setPadding(10, 0, 0, 0);
        entrys.setText(item.title);
        entrys.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        entrys.setTextColor(UiUtils.getColor(R.color.mall_home_toolbar_order_entry_color));
        // Text entries open their link without any login check or statistics event.
        entrys.setOnClickListener((View.OnClickListener) (v) -> openUrl(item.jumpUrl));
        return entrys;
    }

    /**
     * 标题区域
     * Titled area
     */
    @Override
    protected void initToolbar(View view) {
        // Width is kept in dp because initBanner scales banner sizes by it.
        screenWidth = UiUtils.px2dp(getActivity(), ScreenUtils2.getScreenWidth(getActivity()));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        View toolbarContainer = view.findViewById(R.id.mall_blind_box_toolbar);
        titleText = (TextView) view.findViewById(R.id.view_titletext);

        if (null != toolbar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            // On KitKat and later the status bar height is added to the toolbar, and the inner
            // container is pushed down by the same amount. Example: a 144 px toolbar with a 72 px
            // status bar becomes 216 px.
            toolbarHeight = params.height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //适配状态栏
                //Adaptation Status Bar
                params.height += StatusBarUtils.getStatusBarHeight(getActivity());
                toolbarHeight = params.height;
                //重新设置LayoutParams
                //Reset LayoutParams
                toolbar.setLayoutParams(params);

                FrameLayout.LayoutParams toolbarContainerParams = (FrameLayout.LayoutParams) toolbarContainer.getLayoutParams();
                toolbarContainerParams.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());

                toolbarContainer.setLayoutParams(toolbarContainerParams);
            }
        }
        // The gradient drawable is the toolbar's expanded look; the offset listener swaps it for a
        // solid colour at full collapse.
        toolbar.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.mall_blind_box_toolbar_bg));
        ImageView backBtn = (ImageView) view.findViewById(R.id.backIV);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through onBackPressedAction, which also stops the header
                // delegate.
                onBackPressedAction();
            }
        });
    }

    private void scrollToTopAndExpand() {
        resetScroll();
        // The second argument false expands the app bar at once, without animation.
        appBar.setExpanded(true, false);
    }

    private void resetScroll() {
        if (null != feedList) {
            //回到顶部展示区域
            //Back to the top display area
            feedList.scrollToPosition(0);
        }
        // Hides the back-to-top button and makes it unclickable, then allows dragging because the
        // list is at its top.
        setBackToTopVisible(false);
        setAppBarDragEnabled(true);
    }

    /**
     * 滚动顶部筛选条置首
     * Scroll through the top filter strip
     */
    public void scrollFilterToStart() {
        if (filterLabelsList != null) {
            filterLabelsList.scrollToPosition(0);
        }
    }

    @Override
    public boolean isNightModeSupported() {
        // Night mode is not supported, so this page does not switch to a night theme.
        return false;
    }

    @Override
    public String getPageLabel() {
        return null;
    }

    /**
     * 状态栏透明化处理
     * Status bar transparency treatment
     */
    @Override
    protected void setupStatusBar(View view) {
        // The page draws under a fully transparent status bar, which is why initToolbar adds the
        // status bar height.
        setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
    }

    @Override
    public void onTipsButtonClick(String reason) {
        // Only the page-level ERROR reason reloads all data; other reasons are ignored.
        if (reason.equals("ERROR") && viewModel != null) {
            viewModel.loadData();
        }
    }

    @Override
    protected boolean needBottomNavigation() {
        return false;
    }

    @Override
    public String getPageName() {
        return UiUtils.getString((R.string.mall_statistics_magicpage_page_name));
    }

    public void setFeedStr(String feedStr) {
        this.feedStr = feedStr;
        // The adapter's keyword is kept equal to feedStr, which the stale-result check in
        // onFeedsLoaded compares against.
        feedAdapter.setKeyword(feedStr);
    }

    private void reportFeedVisibleRange() {
        //上报上屏个数
        //Report on-screen numbers
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) feedList.getLayoutManager();
        // Each array has one slot per column; the range runs from the smaller first position to
        // the larger last one. Example: firsts [4, 3] and lasts [9, 10] report 3 to 10.
        int[] itemTop = new int[2];
        int[] itemBottom = new int[2];
        manager.findFirstVisibleItemPositions(itemTop);
        manager.findLastVisibleItemPositions(itemBottom);
        int first = itemTop[0] > itemTop[1] ? itemTop[1] : itemTop[0];
        int second = itemBottom[0] > itemBottom[1] ? itemBottom[0] : itemBottom[1];
        onItemsVisible(first, second);
    }

    private void reportFilterVisibleRange() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) filterLabelsList.getLayoutManager();
        onFilterVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    /**
     * 埋点上报
     * Exposure report
     *
     * @param start
     * @param end
     */
    @Override
    public void onItemsVisible(int start, int end) {
        if (feedList != null) {
            // 上屏面积大于0.5
            // On-screen area greater than 0.5
            double minAreaRatio = 0.5;
            // Each position in the range is checked; positions without a bound holder are skipped,
            // and only feed holders with more than half their area visible call trackShow.
            while (start <= end) {
                RecyclerView.ViewHolder holder = feedList.
                        findViewHolderForAdapterPosition(start);
                if (holder != null) {
                    double visibleAreaRatio = ViewVisibilityCalculator.INSTANCE.visibleAreaRatio(holder.itemView);
                    if (visibleAreaRatio > minAreaRatio && holder instanceof FeedItemHolder) {
                        ((FeedItemHolder) holder).trackShow();
                    }
                }
                start++;
            }
        }
    }

    public void onFilterVisibleRange(int start, int end) {
        if (filterLabelsList != null) {
            // 上屏面积大于0.5
            // On-screen area greater than 0.5
            double minAreaRatio = 0.5;
            // Same check as onItemsVisible, applied to label holders in the filter strip.
            while (start <= end) {
                RecyclerView.ViewHolder holder = filterLabelsList.
                        findViewHolderForAdapterPosition(start);
                if (holder != null) {
                    double visibleAreaRatio = ViewVisibilityCalculator.INSTANCE.visibleAreaRatio(holder.itemView);
                    if (visibleAreaRatio > minAreaRatio && holder instanceof LabelItemHolder) {
                        ((LabelItemHolder) holder).trackShow();
                    }
                }
                start++;
            }
        }
    }

    /**
     * 设置AppBar是否可拖动
     * Sets whether the app bar can be dragged
     */
    public void setAppBarDragEnabled(final boolean isEnabled) {
        // App bar float up and down
        homeBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // The flag is captured when the callback is created, so a new callback must be
                // installed for each change, replacing the previous one.
                return isEnabled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else if (headerDelegate != null){
            // The delegate is resumed, stopped, then reset only while the app bar is not
            // collapsed, matching the offset listener, which keeps the header stopped at full
            // collapse.
            headerDelegate.resume();
            headerDelegate.stop();
            if (!appBarCollapsed) {
                headerDelegate.reset();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerDelegate != null) {
            // Pausing the delegate here pairs with the resume call in onResume.
            headerDelegate.pause();
        }
    }

    @Override
    public void onBackPressedAction() {
        super.onBackPressedAction();
        if (headerDelegate != null) {
            // Stops header playback when the user leaves through the back action.
            headerDelegate.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headerDelegate != null) {
            // Stops the header, cancels the floating animator and clears all pending Handler work,
            // including a queued popup show and its dismiss message.
            headerDelegate.stop();
        }
        if (floatingCardAnimator != null) {
            floatingCardAnimator.cancel();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
