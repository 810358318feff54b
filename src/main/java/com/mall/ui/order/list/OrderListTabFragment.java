/*
 * Hosts the order center screen: a tab strip over a ViewPager of OrderListFragment pages, one per
 * order status, plus top menu icons and two notice bars. On view creation it asks the presenter,
 * received through showData, to load statuses. Results arrive on the event bus as
 * UpdateCountEvent, which builds the tabs once and then refreshes per-tab count badges.
 * UpdateNoticeEvent fills noticeMap, and the status field decides which notice bar shows; that
 * field is set from the intent, from saved state, or from the selected page. Bus registration in
 * onCreate is undone in onDestroy.
 */
package com.mall.ui.order.list;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ForegroundMonitor2;
import app.player.MallStatisticsReporter;
import app.player.ResourceIds10.ColorRes;
import app.player.ResourceIds10.DrawableRes;
import app.player.ResourceIds10.IdRes;
import app.player.ResourceIds10.LayoutRes;
import app.player.ResourceIds10.StringRes;
import app.player.StatisticsReporter;
import app.player.UiUtils;
import com.squareup.otto.Subscribe;
import app.player.FormatUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.mall.base.EventBus2;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.order.list.bean.NoticeBean;
import com.mall.domain.order.list.bean.OrderCenterListStatusBean;
import com.mall.domain.order.list.bean.OrderTopIconBean;
import com.mall.domain.order.list.event.UpdateCountEvent;
import com.mall.domain.order.list.event.UpdateNoticeEvent;
import com.mall.ui.base.FragmentListPagerAdapter;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.TabInfo;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class OrderListTabFragment extends MallBaseFragment implements OrderListMvp.ListView2 {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private OrderListMvp.ListPresenter2 presenter;
    private FragmentListPagerAdapter adapter;
    private ArrayList<OrderListFragment> fragments = new ArrayList<>();
    private List<TabInfo> tabInfos = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();

    private View noticeView;
    private TextView noticeTitle;

    private LinearLayout unpayNoticeRoot;
    private ImageView unpayNoticeIcon;
    private TextView unpayNoticeTitle;
    /**
     * Holds the latest full-count event. Single-tab updates look up tab positions in it, so a full
     * event must arrive before any partial one.
     */
    private UpdateCountEvent lastUpdateCountEvent;
    private Dialog loadingDialog;

    /**
     * Notices keyed by event type: 0 feeds the general bar and 1 feeds the unpaid bar.
     */
    private HashMap<Integer, NoticeBean> noticeMap = new HashMap<>(2);
    private String noticeJumpUrl;

    /**
     * Starts from the intent or saved state, then becomes the selected page position after each
     * page change. updateNoticeView and getPvExtra read it.
     */
    private int status = 0;

    private long tabClickTime;
    /**
     * Set on a tab tap. onPageSelected treats a selection within 300 ms of that tap as the tap
     * itself and skips slide tracking.
     */
    private boolean tabClicked = false;

    private Bundle pvExtra = null;

    /**
     * Set when the unpaid bar is closed, and cleared when a new type-1 notice arrives.
     */
    private boolean noticeDismissed = false;

    /**
     * Guards setupTabs so that the tab set is built from the first full-count event only.
     */
    private boolean countsInitialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getInstance().register(this);
        // Status comes from the launching URI's status query parameter. Saved state is used only
        // when that parameter is empty, so a link's status wins over a restored one. With no
        // intent data, status keeps its initial 0.
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            String urlStatus = getActivity().getIntent().getData().getQueryParameter("status");
            this.status = FormatUtils.parseInt(urlStatus);
            getArguments();
            if (TextUtils.isEmpty(urlStatus) && savedInstanceState != null) {
                this.status = savedInstanceState.getInt("status");
            }
        }
        new StatusPresenter(this).setInactive();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores status so that a later onCreate without a status parameter can restore it.
            outState.putInt("status", this.status);
        }
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(LayoutRes.mall_order_list_tab_fragment, null, false);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(IdRes.order_list_tab_pager);
        // Paired with onHiddenChanged, which reports this pager's visibility to the same monitor.
        ForegroundMonitor2.getInstance().register(viewPager);
        tabStrip = view.findViewById(IdRes.order_list_tabs);
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tap reports the legacy event and the v3 click, then records the tap time for
                // onPageSelected.
                trackTabClick(StringRes.mall_statistics_orderlist_click_tab, position);
                Map<String, String> data = new HashMap<>();
                data.put("index", position + "");
                MallStatisticsReporter.INSTANCE.trackPageClick(StringRes.mall_statistics_orderlist_click_tab_v3, data, StringRes.mall_statistics_orderlist_all_pv_v3);
                tabClicked = true;
                tabClickTime = System.currentTimeMillis();
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: a tap followed by selection 120 ms later is not counted as a slide. A
                // swipe with no tap, or a selection 400 ms after a tap, is tracked as a slide.
                if (!tabClicked || System.currentTimeMillis() - tabClickTime > 300) {
                    // 当前callback无法区分是否为用户手动滑动，故统计会比真实情况稍多
                    trackTabClick(StringRes.mall_statistics_orderlist_slide_tab, position);
                    Map<String, String> data = new HashMap<>();
                    data.put("index", position + "");
                    MallStatisticsReporter.INSTANCE.trackPageView(StringRes.mall_statistics_orderlist_slide_tab_v3, data, StringRes.mall_statistics_orderlist_all_pv_v3);
                }
                // Cleared so that the next selection is not mistaken for a tap.
                tabClicked = false;
                status = position;

                // Notice bars exist only for positions 0 and 1; every other page hides both.
                if (0 == status || 1 == status) {
                    updateNoticeView();
                } else {
                    noticeView.setVisibility(View.GONE);
                    unpayNoticeRoot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        noticeView = view.findViewById(IdRes.order_notice);
        noticeTitle = view.findViewById(IdRes.notice_title);
        unpayNoticeRoot = view.findViewById(IdRes.notice_unpay_notice_root);
        unpayNoticeIcon = view.findViewById(IdRes.notice_unpay_icon);
        unpayNoticeTitle = view.findViewById(IdRes.notice_unpay_title);

        // Special mode or a dark theme gets a white toolbar, gray title, grey back icon and a
        // translucent window; otherwise only the title turns white.
        if (isSpecialMode() || UiUtils.isDarkTheme()) {
            toolbar.setBackgroundColor(UiUtils.getColor(ColorRes.white));
            titleView.setTextColor(UiUtils.getColor(ColorRes.color_gray));
            toolbarDivider.setBackgroundColor(UiUtils.getColor(ColorRes.mall_base_view_bg));
            toolbar.setNavigationIcon(UiUtils.getDrawable(DrawableRes.ic_global_back_grey));
            setWindowTranslucent(getActivity().getWindow());
        } else {
            titleView.setTextColor(UiUtils.getColor(ColorRes.white));
        }
        int color = isNightMode() ? ColorRes.mall_home_search_tab_strip_bg_night : ColorRes.white;
        tabStrip.setBackgroundColor(UiUtils.getColor(color));
        // In night mode the navigation icon is replaced after the branch above, so it overrides
        // the grey icon.
        if (isNightMode()) {
            toolbar.setNavigationIcon(DrawableRes.mall_icon_back_night);
        }
        // presenter is assigned only in showData, which must therefore have run by now. Tabs are
        // built only when updateCount later receives a full-count event.
        presenter.loadStatus();
    }

    @Override
    protected String getTitle() {
        return getResources().getString(StringRes.mall_order_list_title);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The pager is reported visible exactly when the fragment is not hidden.
        ForegroundMonitor2.getInstance().setVisible(viewPager, !hidden);
    }

    @Override
    protected void initToolbar(View view) {
        // Uses an immersive status bar, hides the toolbar divider, and styles the toolbar for the
        // current night mode.
        setStatusBarMode(StatusBarMode.IMMERSIVE);
        if (toolbar != null) {
            if (toolbarDivider != null) {
                toolbarDivider.setVisibility(View.GONE);
            }
            updateToolbarStyle(isNightMode());
        }
    }

    protected void updateToolbarStyle(boolean nightMode) {
        // A special theme only recolors the title and keeps the background. Otherwise the
        // background and title follow night mode, and a zero inset pulls the title next to the
        // navigation icon.
        if (isSpecialTheme(MallContext.getInstance().getApplication())) {
            toolbar.setTitleTextColor(UiUtils.getColor(ColorRes.color_gray));
        } else {
            toolbar.setBackgroundColor(UiUtils.getColor(nightMode ? ColorRes.mall_base_view_bg_night : ColorRes.mall_order_toolbar_bg_color));
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setTitleTextColor(UiUtils.getColor(nightMode ? ColorRes.mall_home_toolbar_default_title_color_night : ColorRes.color_gray));
        }
    }

    /**
     * Builds one inflated icon view per menu entry, each with a count badge and a click handler
     * that tracks the tap and opens that entry's naUrl.
     */
    private List<View> buildMenuViews(List<OrderTopIconBean> menuList) {
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < menuList.size(); i++) {
            View view = getActivity().getLayoutInflater().inflate(LayoutRes.mall_order_list_menu_item, null, false);
            final ScalableImageView icon = view.findViewById(IdRes.menu_icon);
            // The tag carries the entry's index, which the click handler reports.
            icon.setTag(i);
            TextView countView = view.findViewById(IdRes.menu_count_view);
            RelativeLayout icon_count = view.findViewById(IdRes.menu_icon_count);
            final long count = menuList.get(i).count;
            final String url = menuList.get(i).naUrl;

            // INVISIBLE keeps the badge's space in the layout. Its text is still set below, to the
            // string for zero.
            if (count == 0) {
                countView.setVisibility(View.INVISIBLE);
            }
            // Example: count 5 shows "5" on the narrow background; 42 shows "42" on the wider one;
            // 150 shows "99+" on the wider one.
            countView.setBackgroundResource(count > 9 ? DrawableRes.mall_list_menu_num_tips_more_bg : DrawableRes.mall_list_menu_num_tips_bg);
            countView.setText(count > 99 ? "99+" : FormatUtils.longToString(count));

            // Only the first icon gets an extra 16dp right margin on its icon-and-count container.
            if (i == 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(icon_count.getLayoutParams());
                params.rightMargin = UiUtils.dp2px(getActivity(), 16);
                icon_count.setLayoutParams(params);
            }
            // The night or day image URL is chosen by mode, and the tint is applied only in day
            // mode.
            ImageLoader.loadImage(isNightMode() ? menuList.get(i).nightImageUrl : menuList.get(i).imageUrl, icon);
            if (!isNightMode()) {
                ViewTintUtils.INSTANCE.applyTint(icon, UiUtils.getColor(ColorRes.mall_white_theme_img_color));
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the index and URL to both trackers before opening the URL.
                    Map<String, String> map = new HashMap<>(2);
                    map.put("index", FormatUtils.intToString((Integer) icon.getTag()));
                    map.put("url", url);

                    MallStatisticsReporter.INSTANCE.trackPageClick(StringRes.mall_statistics_orderlist_click_v3, map, StringRes.mall_statistics_orderlist_all_pv_v3);
                    StatisticsReporter.reportEvent(StringRes.mall_statistics_orderlist_home_click, map);
                    openUrl(url);
                }
            });
            viewList.add(view);
        }
        return viewList;
    }

    public void setupTabs(@NonNull UpdateCountEvent event) {
        // All three lists are cleared first, so they stay parallel: entry i holds the fragment and
        // title for status list item i.
        tabInfos.clear();
        fragments.clear();
        tabTitles.clear();
        final List<OrderCenterListStatusBean> list = event.dataVoBean.list;
        for (int i = 0; i < list.size(); i++) {
            OrderListFragment fragment = createFragment(list.get(i).status);
            String title = list.get(i).text;
            TabInfo<OrderListFragment> info = new TabInfo<>(title, fragment);
            tabInfos.add(info);
            fragments.add(fragment);
            tabTitles.add(title);
        }

        adapter = new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);

        // The current item is set before the strip is bound, so the strip starts on the tab whose
        // status matches.
        viewPager.setCurrentItem(findTabIndex(status, event));
        tabStrip.setTabs(tabTitles);
        tabStrip.setViewPager(viewPager);

        tabStrip.setTabTextColor(isNightMode() ? ColorRes.mall_common_tab_night_selector : ColorRes.mall_common_tab_selector);
        int indicatorColor = isNightMode() ? ColorRes.mall_home_search_tab_strip_text_focus_night : ColorRes.pink;
        tabStrip.setIndicatorColor(UiUtils.getColor(indicatorColor));
    }

    /**
     * Returns the first position whose bean status equals status, or 0 when none matches. For
     * example, status 3 against statuses [0,1,2] gives 0. The event must not be null.
     */
    private int findTabIndex(int status, UpdateCountEvent event) {
        int index = 0;
        for (int i = 0; i < event.dataVoBean.list.size(); i++) {
            if (event.dataVoBean.list.get(i).status == status) {
                index = i;
                break;
            }
        }
        return index;
    }

    public OrderListFragment createFragment(int status) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        // Each page learns its status only through this argument.
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * The first argument is the event id passed to reportEvent, and index is the tab position.
     */
    private void trackTabClick(int position, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("index", index + "");
        StatisticsReporter.reportEvent(position, map);
    }

    @Subscribe
    public void updateCount(UpdateCountEvent event) {
        if (event != null) {
            // A full-count event is always remembered. Tabs, badges and menu icons are built only
            // for the first one; later full events just replace lastUpdateCountEvent.
            if (event.isUpdateAllTabCount) {
                lastUpdateCountEvent = event;
                if (!countsInitialized) {
                    countsInitialized = true;
                    setupTabs(event);
                    for (int i = 0; i < event.dataVoBean.list.size(); i++) {
                        // Tab 0 never gets a badge.
                        if (i != 0) {
                            long count = event.dataVoBean.list.get(i).count;
                            // Example: 120 shows "99+" on the wide background with a -16dp left
                            // margin; 42 shows "42" at -10dp; 3 shows "3" at -8dp; 0 hides the
                            // badge.
                            String countStr = count > 99 ? "99+" : FormatUtils.longToString(count);
                            View tabView = tabStrip.getTabView(i);
                            TextView countView = tabView.findViewById(IdRes.count_view);
                            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                            countView.setText(countStr);
                            countView.setBackgroundResource(count > 9 ? DrawableRes.mall_list_tab_num_tips_more_bg : DrawableRes.mall_list_tab_num_tips_bg);
                            // The layout params are copied so the badge can be anchored to the
                            // right of the tab title. The negative margins shift it back over the
                            // title's corner and down.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(countView.getLayoutParams());
                            params.addRule(RelativeLayout.RIGHT_OF, IdRes.tab_title);
                            params.bottomMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -8);
                            if (count > 99) {
                                params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -16);
                            } else if (count > 9) {
                                params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -10);
                            } else {
                                params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -8);
                            }
                            countView.setLayoutParams(params);
                        }
                    }
                    // Menu icons are added only when the menu list is non-empty.
                    if (event.dataVoBean.menuIconList != null && !event.dataVoBean.menuIconList.isEmpty()) {
                        List<View> views = buildMenuViews(event.dataVoBean.menuIconList);
                        initMenu(views);
                    }
                }
            } else {
                // A partial event uses only the first list entry. Status 0 is ignored, which
                // matches tab 0 having no badge.
                int tabIndex = 0;
                final int targetStatus = event.dataVoBean.list.get(0).status;
                if (targetStatus != 0) {
                    final long count = event.dataVoBean.list.get(0).count;
                    // Positions come from lastUpdateCountEvent. An unmatched status falls back to
                    // index 0, and a missing full event makes this lookup fail.
                    tabIndex = findTabIndex(targetStatus, lastUpdateCountEvent);
                    View tabView = tabStrip.getTabView(tabIndex);
                    TextView countView = tabView.findViewById(IdRes.count_view);
                    countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    countView.setText(count > 99 ? "99+" : FormatUtils.longToString(count));
                    countView.setBackgroundResource(count > 9 ? DrawableRes.mall_list_tab_num_tips_more_bg : DrawableRes.mall_list_tab_num_tips_bg);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(countView.getLayoutParams());
                    params.addRule(RelativeLayout.RIGHT_OF, IdRes.tab_title);
                    params.bottomMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -8);
                    if (count > 99) {
                        params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -16);
                    } else if (count > 9) {
                        params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -10);
                    } else {
                        params.leftMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), -8);
                    }
                    countView.setLayoutParams(params);
                }

            }
        }

    }

    @Subscribe
    public void updateNotice(UpdateNoticeEvent event) {
        if (event == null)
            return;

        // A NoticeBean replaces the notice for its type; any other payload removes that type's
        // entry.
        if (event.obj instanceof NoticeBean) {
            if (noticeMap != null) {
                noticeMap.put(event.type, (NoticeBean) event.obj);
            }

            // A new unpaid notice reopens the bar even if the user closed the previous one.
            if (1 == event.type) {
                noticeDismissed = false;
            }
        } else {
            if (noticeMap != null) {
                // The log shows the removed bean, or null when that type had no entry.
                BLog.i("updateNotice remove noticeBean: " + noticeMap.remove(event.type));
            }
        }

        updateNoticeView();
    }

    private void updateNoticeView() {
        // Events can arrive after the bus registration in onCreate but before onViewCreated binds
        // these views, so it returns early until they exist.
        if (noticeView == null || unpayNoticeRoot == null)
            return;

        if (noticeMap == null)
            return;

        // Status 0 shows only the general bar, and status 1 shows only the unpaid bar. Any other
        // status leaves the bars as they are; onPageSelected hides them in that case.
        if (0 == status) {
            unpayNoticeRoot.setVisibility(View.GONE);
            if (noticeMap == null || !noticeMap.containsKey(0) || noticeMap.get(0) == null) {
                noticeView.setVisibility(View.GONE);
            } else {
                noticeView.setVisibility(View.VISIBLE);
                noticeTitle.setText(noticeMap.get(0).title);
                // The URL is stored in a field, so the click handler always opens the most
                // recently shown notice.
                noticeJumpUrl = noticeMap.get(0).jumpUrl;
                noticeView.setOnClickListener(v -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", noticeJumpUrl);
                    MallStatisticsReporter.INSTANCE.trackPageClick(StringRes.mall_statistics_orderlist_notice_click_v3, map, StringRes.mall_statistics_orderlist_all_pv_v3);
                    StatisticsReporter.reportEvent(StringRes.mall_statistics_orderlist_notice_click, map);
                    openUrl(noticeJumpUrl);
                });
            }
        } else if (1 == status) {
            noticeView.setVisibility(View.GONE);
            if (noticeMap == null || !noticeMap.containsKey(1) || noticeMap.get(1) == null || noticeDismissed) {
                unpayNoticeRoot.setVisibility(View.GONE);
            } else {
                unpayNoticeRoot.setVisibility(View.VISIBLE);
                unpayNoticeTitle.setText(noticeMap.get(1).title);
                // Closing hides the bar and keeps it hidden on later refreshes until a new type-1
                // notice arrives.
                unpayNoticeIcon.setOnClickListener(v -> {
                    unpayNoticeRoot.setVisibility(View.GONE);
                    noticeDismissed = true;
                });
            }
        }
    }

    @Override
    public String getPageTag() {
        return "orderList";
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first, so no bus event reaches this fragment once teardown starts.
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
        presenter.setActive();
    }

    @Override
    protected boolean hasStatusBarPadding() {
        return true;
    }

    @Override
    public String getPageName() {
        return UiUtils.getString(StringRes.mall_statistics_orderlist_all_page_name);
    }

    /**
     * A single Bundle is reused and cleared on every call, so a returned bundle changes on the
     * next call. Its tab value is the current status.
     */
    @Override
    public Bundle getPvExtra() {
        if (pvExtra == null) {
            pvExtra = new Bundle();
        }
        pvExtra.clear();
        pvExtra.putString("tab", "" + status);
        return pvExtra;
    }

    @Override
    public void showData(OrderListMvp.ListPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingTips();
    }

    @Override
    public void showLoading(boolean show) {
        // Does nothing once finishing. The dialog is created lazily, shown only if not already
        // showing, and dismissed when show is false.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = UiUtils.createLoadingDialog(getActivity());
            }
            if (show) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void hideLoading() {
        hideTips();
    }

    @Override
    public void showEmpty() {
        // The null is cast to select the String overload of showTips.
        showTips(getString(StringRes.mall_order_empty_tips), (String) null);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void showNetworkError() {
        // A network error shows the empty-tips view.
        showEmptyTips();
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showToastMessage(String msg) {
        UiUtils.showToast(msg);
    }

    @Override
    public void reloadOnError(String errorMsg) {
        // Reloads statuses. countsInitialized stays true, so a later full-count event only
        // replaces lastUpdateCountEvent.
        presenter.loadStatus();
    }

}
