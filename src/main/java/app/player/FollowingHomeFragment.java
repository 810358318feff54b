/*
 * Hosts a ViewPager of feed tabs whose list comes from FollowingTypePresenter. onActivityCreated
 * asks the presenter for the types unless a list is already cached, and onTypesLoaded stores a
 * changed list and passes it to setupTabs, which builds the adapter. Child tabs report themselves
 * through bindPage, which sets currentPage and the trace tab tag; refresh, reselect and
 * tab-selection calls then act on that page. The fragment registers with EventBus in onCreate or
 * onCreateView and with CallbackRegistry in onCreateView, and leaves both in onDestroyView.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.settings.DynamicSettings;
import com.bilibili.bplus.following.widget.TabPagerAdapter;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.net.entity.FollowingType;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.homepage.widget.SecondaryPagerSlidingTabStrip;
import com.bilibili.lib.ui.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowingHomeFragment extends BaseFragment implements
        FollowingTypeContract.TypesLoadedListener, CallbackRegistry.Listener, SecondaryPagerSlidingTabStrip.TabReselectListener {

    private FollowingTypePresenter tabPresenter;

    /**
     * Taken from the fragment arguments on first creation and from the saved bundle after
     * recreation, under the same key that newInstance writes.
     */
    private boolean lastPageIsNoLogin;
    private NotificationInfo notificationInfo;

    /**
     * Pager positions: defaultTabIndex is used by selectDefaultTab, startTabIndex for the first
     * page and on upload start, and followingTabIndex by selectFollowingTab.
     */
    private int defaultTabIndex = 2, startTabIndex = 0, followingTabIndex = 1;

    public static Fragment newInstance(boolean isLastPageNoLogin) {
        Bundle args = new Bundle();
        args.putBoolean("lastPageIsNoLoginTabFragment", isLastPageNoLogin);
        Fragment fragment = new FollowingHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        // A saved bundle only exists after recreation, and then its value overrides the original
        // argument.
        if (savedInstanceState == null) {
            lastPageIsNoLogin = getArguments().getBoolean("lastPageIsNoLoginTabFragment", false);
        } else {
            lastPageIsNoLogin = savedInstanceState.getBoolean("lastPageIsNoLoginTabFragment");
        }
        tabPresenter = new FollowingTypePresenter(this);
        // The same guard appears in onCreateView because EventBus throws if a subscriber is
        // registered twice; whichever callback runs first registers it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("lastPageIsNoLoginTabFragment", lastPageIsNoLogin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources8.LayoutRes2.fragment_following_home_exhibition, container, false);
        viewPager = (ViewPager) view.findViewById(AppResources8.ViewIds.pager);
        tabStrip = (SecondaryPagerSlidingTabStrip) view.findViewById(AppResources8.ViewIds.tabs);
        tabsDivider = view.findViewById(AppResources8.ViewIds.tabs_divider);
        // The expanded app bar is looked up in the activity's decor view rather than in this
        // fragment's layout, so it can be found outside the inflated view.
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        expandAppBar = (ViewGroup) decorView.findViewById(AppResources8.ViewIds.app_bar_expand);
        // Lets CallbackRegistry call onEvent; the matching unregister is in onDestroyView.
        CallbackRegistry.getInstance().register(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field outlives the view, so a rebuilt view reuses the cached types and refresh time
        // instead of loading them again.
        if (followingTypes == null)
            tabPresenter.loadTypes(getContext());
        else
            setupTabs(followingTypes, followingTypeRefreshTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentPage != null) FollowingTracePageTab.INSTANCE.setPageTag(currentPage.getTopicType());
        // The guide is shown only when the parent and this fragment are both visible and the user
        // is logged in; any exception it throws is dropped so onResume carries on.
        if (!getParentFragment().isHidden() && !isHidden() &&
                BiliAccount.getInstance(getContext()).isLoggedIn() && getActivity().getWindow() != null) {
            try {
                VerticalSearchGuide.show5(getActivity());
            } catch (Exception ex) {
            }
        }
    }

    private ViewPager viewPager;
    private SecondaryPagerSlidingTabStrip tabStrip;
    private View tabsDivider;
    private ViewGroup decorView;
    private ViewGroup expandAppBar;
    private List<FollowingType> followingTypes;
    private int followingTypeRefreshTime;

    /**
     * Reads entries by position: the dynamic layout uses entry 1 only, the other layout entries 0
     * to 2, so the list needs at least two or three items; a null or empty list returns with
     * nothing built.
     */
    private void setupTabs(List<FollowingType> tabList, int followingTypeRefreshTime) {
        if (tabList == null || tabList.isEmpty()) return;

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        long mid = BiliAccount.getInstance(getContext()).getMid();
        // With the dynamic setting on, the strip and divider are hidden and the pager holds a
        // single FeedFragment; otherwise it holds three pages linked to the tab strip.
        if (DynamicSettings.isFollowingDynamicEnabled()) {
            tabsDivider.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
            pagerAdapter.addFragment(FeedFragment.newInstance(tabList.get(1).type,
                    mid, followingTypeRefreshTime),
                    tabList.get(1).name);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.addFragment(FollowingHotFragment.newInstance(tabList.get(0).type, mid, followingTypeRefreshTime), tabList.get(0).name);
            pagerAdapter.addFragment(FeedFragment.newInstance(tabList.get(1).type, mid, followingTypeRefreshTime), tabList.get(1).name);
            pagerAdapter.addFragment(NoLoginFollowingFragment.newInstance(true, mid, followingTypeRefreshTime), tabList.get(2).name);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(startTabIndex, false);
            // A limit equal to the page count keeps every page alive when it is off screen.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageReselectedListener(this);
        }
        // Hidden changes later switch this tracking on and off in onHiddenChanged.
        ForegroundMonitor2.getInstance().track(viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ForegroundMonitor2.getInstance().setTracking(viewPager, !hidden);
        if (currentPage != null) currentPage.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CallbackRegistry.getInstance().unregister(this);
    }

    @Override
    public void onTypesLoaded(List<FollowingType> data, int followingTypeRefreshTime) {
        // Rebuilds only for a non-empty list that differs from the cache; loading the same types
        // and names again leaves the existing adapter and pages in place.
        if (data != null && !data.isEmpty() && (followingTypes == null || !isSameTypes(data))) {
            this.followingTypes = data;
            this.followingTypeRefreshTime = followingTypeRefreshTime;
            setupTabs(followingTypes, followingTypeRefreshTime);
        }
    }

    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void uploadingStart(UploadStartEvent events) {
        // Runs on the main thread; the null check covers uploads that start before the view
        // exists.
        if (viewPager != null) viewPager.setCurrentItem(startTabIndex);
    }

    /**
     * Lists match only when sizes are equal and each position has the same type and name, so a
     * reordered list counts as different.
     */
    private boolean isSameTypes(List<FollowingType> tabList) {
        if (followingTypes == null) return false;
        if (followingTypes.size() != tabList.size()) return false;

        for (int i = 0, count = followingTypes.size(); i < count; i++) {
            if (followingTypes.get(i).type != tabList.get(i).type) return false;
            if (!followingTypes.get(i).name.equals(tabList.get(i).name)) return false;
        }
        return true;
    }

    public void refreshCurrentTab() {
        if (currentPage != null) {
            currentPage.scrollToTop2();
            currentPage.onRefresh();
        }
    }

    public void setNotification(NotificationInfo notification) {
        notificationInfo = notification;
    }

    public void clearNotification() {
        notificationInfo = null;
    }

    private FollowingListFragment currentPage;

    @Override
    public void onStart() {
        super.onStart();
        if (currentPage != null) FollowingTracePageTab.INSTANCE.setPageTag(currentPage.getTopicType());
    }

    /**
     * Maps the page type to a trace tab value: 268435455 gives "sum", 32 or 512 give "bangumi",
     * 520 gives "video", -200 gives "hot", anything else gives "0".
     */
    public void bindPage(FollowingListFragment page, int type) {
        currentPage = page;
        String value;
        switch (type) {
            case 268435455:
                value = "sum";
                break;
            case 32:
            case 512:
                value = "bangumi";
                break;
            case 520:
                value = "video";
                break;
            case -200:
                value = "hot";
                break;
            default:
                value = "0";
                break;
        }

        FollowingTracePageTab.INSTANCE.setPageTag(type);
        TracePageTabHolder.getInstance().setCurrentTab(value);
    }

    /**
     * Refreshes currentPage, which is the page bound before the switch; it only changes once the
     * newly shown page calls bindPage.
     */
    public void selectDefaultTab() {
        if (viewPager != null) viewPager.setCurrentItem(defaultTabIndex, true);
        currentPage.onRefreshAction();
    }

    public void selectFollowingTab() {
        if (viewPager != null) viewPager.setCurrentItem(followingTabIndex, true);
        if (currentPage != null) currentPage.onRefreshAction();
    }

    @Override
    public void onEvent() {
        // Re-reads the card background colour resource and applies it to the tab strip.
        tabStrip.setBackgroundColor(ThemeUtils.getColor(getContext(), AppResources8.ColorRes.daynight_color_background_card));
    }

    /**
     * 当前在页面的tab被单击，滚动到顶部
     */
    @Override
    public void onPageReselected(int position) {
        currentPage.scrollToTop2();
    }
}
