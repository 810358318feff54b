/*
 * Hosts the following feed tab and shows one of two child fragments, a no-login view or the
 * logged-in feed, depending on the account. onResume compares the account with loginState and
 * lastUserId and calls switchFragment, which builds the child and replaces it in the fragment
 * container. A SIGN_OUT subscription made in onActivityCreated clears caches and is removed in
 * onDestroy. The PageCallback methods onNavigate, onShow and onHide reset the badge, report trace
 * events and start or record viewing time. HomeTabRouteHandler builds the page config that
 * registers this fragment as a pinned tab with an optional publish menu.
 */
package com.bilibili.bplus.following.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.AppResources8;
import app.player.BadgeInfo;
import app.player.ContextInitializer;
import app.player.ErrorLogger2;
import app.player.FollowingBadgeLoader;
import app.player.FollowingCacheCleaner;
import app.player.FollowingDurationTracer;
import app.player.PageCallback;
import app.player.PageConfigHolder;
import app.player.PageRouteHandler;
import app.player.PublishMenuItem;
import app.player.TabPageProvider;
import app.player.VerticalSearchGuide;

import com.bilibili.bplus.following.home.ui.nologin.NoLoginFollowingFragment;
import com.bilibili.bplus.following.publish.upload.UploadManager;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * * 动态列表，所有种类
 */
public class FollowingHomeFragment extends BaseFragment implements PageCallback, TabPageProvider {

    /**
     * -1 until the first onResume picks a child; 0 while the no-login child is current, 1 while
     * the logged-in feed is current.
     */
    private int loginState = -1;
    /**
     * Mid of the account the logged-in child was built for, set in switchFragment; onResume
     * rebuilds the child when the current mid differs.
     */
    private long lastUserId;
    private Fragment contentFragment;
    @Nullable
    private AccountListener signOutSubscriber;
    /**
     * Created only the first time the no-login child is shown; until then the sign-out listener
     * skips cache clearing and only resets AttentionCache.
     */
    private FollowingCacheCleaner signOutHandler;
    /**
     * True while the no-login child is current; it is passed to the logged-in child's newInstance
     * on the next switch and then cleared.
     */
    boolean showingNoLogin = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources8.LayoutRes.fragment_following_home, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means saved child fragments are not restored;
        // onResume creates the child itself because loginState starts at -1.
        super.onCreate(null);
        FollowingTraceStatus.INSTANCE.setLogin(BiliAccount.getInstance(getContext()).isLoggedIn());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener ignores every topic except SIGN_OUT, even though it is only subscribed to
        // that topic.
        signOutSubscriber = topic -> {
            if (topic == Topic.SIGN_OUT) {
                if (signOutHandler != null) {
                    signOutHandler.clearFollowingCache(getApplicationContext());
                }
                AttentionCache.getInstance().reset();
            }
        };
        BiliAccount.getInstance(getContext()).subscribe(Topic.SIGN_OUT, signOutSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account logged in while the no-login child was showing, so its logged-out flag is
        // cleared before the switch below replaces it.
        if (BiliAccount.getInstance(getContext()).isLoggedIn() && contentFragment instanceof NoLoginFollowingFragment) {
            NoLoginFollowingFragment.Companion.setLoggedOut(false);
        }
        FollowingTraceStatus.INSTANCE.setLogin(BiliAccount.getInstance(getContext()).isLoggedIn());

        FollowingDurationTracer.onFollowingFragmentStart();
        // Example: first resume logged in with mid 42 gives loginState 1 and lastUserId 42; a
        // later resume with mid 57 takes the second branch and rebuilds; a resume after logout
        // takes the third branch and shows the no-login child. A mid of 0 or less never counts as
        // a user change.
        if (loginState == -1) {
            if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                loginState = 1;
                switchFragment(loginState);
            } else {
                loginState = 0;
                switchFragment(loginState);
            }
        } else if ((loginState == 0 && BiliAccount.getInstance(getContext()).isLoggedIn()) ||
                (loginState == 1 && lastUserId != BiliAccount.getInstance(getContext()).getMid() && BiliAccount.getInstance(getContext()).getMid() > 0L)) {
            loginState = 1;
            switchFragment(loginState);
        } else if (loginState == 1 && !BiliAccount.getInstance(getContext()).isLoggedIn()) {
            loginState = 0;
            switchFragment(loginState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes only if onActivityCreated registered the listener; nulling it prevents a
        // second unsubscribe.
        if (signOutSubscriber != null) {
            BiliAccount.getInstance(getContext()).unsubscribe(Topic.SIGN_OUT, signOutSubscriber);
            signOutSubscriber = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes hide and show on to the current child, which may still be null before the first
        // onResume.
        if (contentFragment != null) {
            contentFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Releases the upload manager, builds a new child (state 0 means no-login, any other value the
     * logged-in feed) and replaces whatever is in the container. commit() runs the transaction
     * asynchronously, so the new child's view appears later.
     */
    private void switchFragment(int state) {
        UploadManager.getInstance().release();
        if (state == 0) {
            contentFragment = NoLoginFollowingFragment.newInstance();
            showingNoLogin = true;
            if (signOutHandler == null) {
                signOutHandler = new FollowingCacheCleaner();
            }
        } else {
            lastUserId = BiliAccount.getInstance(getContext()).getMid();
            // showingNoLogin is still true here only when the no-login child is being replaced.
            contentFragment = app.player.FollowingHomeFragment.newInstance(showingNoLogin);
            showingNoLogin = false;
        }
        getChildFragmentManager().beginTransaction().replace(AppResources8.ViewIds.fragment, contentFragment).commit();
    }

    @Override
    public void onShow() {
        VerticalSearchGuide.dismiss(getContext());
        FollowingDuration.INSTANCE.record();
        FollowingDurationTracer.onFollowingTabUnselected();
    }

    @Override
    public void onNavigate(@Nullable Map<String, Object> params) {
        // Dereferences getActivity(), so the fragment must be attached; the search guide shows
        // only for logged-in users, and any exception from it is logged rather than thrown.
        if (BiliAccount.getInstance(getContext()).isLoggedIn() && getActivity().getWindow() != null) {
            try {
                VerticalSearchGuide.show5(getActivity());
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        }
        // The count is read before resetBadge below, so the report carries the badge value the
        // user saw; with no cached badge it reports 0.
        BadgeInfo info = FollowingBadgeLoader.getCachedBadge();
        int count = 0;
        if (info != null) {
            count = info.count;
        }
        // The tab id in the report is "sum" when logged in and "off" otherwise.
        String paramTabId = BiliAccount.getInstance(getContext()).isLoggedIn() ? "sum" : "off";
        FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_tab_show")
                .setPageTabAndRef(paramTabId, "")
                .setArgs2(String.valueOf(count)));

        FollowingBadgeLoader.resetBadge();
        // Resets and restarts the duration so time is counted from this navigation.
        FollowingDuration.INSTANCE.reset();
        FollowingDuration.INSTANCE.onStart();
        FollowingDurationTracer.onFollowingTabSelected();
    }

    @Override
    public void onHide() {
        FollowingBadgeLoader.resetBadge();
        if (contentFragment != null) {
            if (contentFragment instanceof app.player.FollowingHomeFragment) {
                ((app.player.FollowingHomeFragment) contentFragment).refreshCurrentTab();
            }
            if (contentFragment instanceof NoLoginFollowingFragment) {
                ((NoLoginFollowingFragment) contentFragment).onRefreshAction();
            }
        }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_bottom_double_click").followingCard(null).build());
        FollowingDurationTracer.onFollowingTabSelected();
    }

    @Nullable
    @Override
    public PageCallback getPageCallback() {
        return this;
    }

    /**
     * Route handler that answers a route request with the page config for this tab.
     */
    public static class HomeTabRouteHandler extends PageRouteHandler {
        /**
         * Runs with the route's context: without a login it checks for the logged-out badge,
         * otherwise it refreshes the unread badge.
         */
        private ContextInitializer loginAction = context -> {
            if (!BiliAccount.getInstance(context).isLoggedIn()) {
                FollowingBadgeLoader.checkUnloginBadge();
            } else {
                FollowingBadgeLoader.refreshUnreadBadge();
            }
        };

        @Override
        public Object act(RouteRequest2 request) {
            return this.buildPage(request);
        }

        @Override
        public PageConfigHolder buildPage(RouteRequest2 request) {
            Context context = request.context;
            List<MenuItemHandler> menuItems = null;
            // In teenagers mode menuItems stays null, so the page is built without a publish
            // button.
            if (!TeenagersModeUtils.INSTANCE.isTeenagersMode("dynamic_publish")) {//开启青少年模式，没有发布按钮
                menuItems = new ArrayList<>(1);
                menuItems.add(new PublishMenuItem(context));
            }
            return new PageConfigHolder.Builder()
                    .setPageClass(FollowingHomeFragment.class)
                    .setInitializer(loginAction)
                    .setMenuItems(menuItems)
                    .setPinned(true)
                    .build();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so duration is counted only while the fragment is started.
        FollowingDuration.INSTANCE.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FollowingDuration.INSTANCE.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches onFollowingFragmentStart, which is called in onResume.
        FollowingDurationTracer.onFollowingFragmentStop();
    }
}
