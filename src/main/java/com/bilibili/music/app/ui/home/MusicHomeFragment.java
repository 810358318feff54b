/*
 * Hosts the music home screen. onViewCreated builds the presenter, wires the views and starts
 * loading, and whatever the presenter pushes through HomeView is rendered into a RecyclerView
 * adapter. Adapter actions are routed back to the presenter by section kind. onDestroyView mirrors
 * that setup: it cancels the settings/network subscription, unpins the player view, unregisters
 * from CallbackRegistry and detaches the presenter. Attach, detach, resume, pause and
 * user-visibility changes drive a small pageState machine that forwards start/resume/pause/stop to
 * the BizContext, except when the host activity is MusicFragmentLoaderActivity.
 */
package com.bilibili.music.app.ui.home;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.player.CallbackRegistry;
import app.player.LoadMoreScrollListener3;
import app.player.HomeRepositoryImpl;
import app.player.NetworkMonitor;
import app.player.PageCallback;
import app.player.PageFragment;
import app.player.PageOpener;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.AppResources11;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.magicasakura.widgets.TintToolbar;
import com.bilibili.music.app.base.cache.DbCacheManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.base.widget.MusicPlayerView;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.detail.LoadingDialog;
import com.bilibili.music.app.ui.search.SearchResultPager;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PinnedBottomScrollingBehavior;

/**
 * Fragment for music home page
 */
public class MusicHomeFragment extends PageRouter implements CallbackRegistry.Listener, PageCallback, PageFragment, MusicHomeContract.HomeView {

    /**
     * when `true`, prints a message once the view is created
     */
    public static boolean debug = false;
    /**
     * Assigned only through onResult, which MusicHomePresenter's constructor calls, so it is null
     * until onViewCreated has built the presenter; refresh, handleAction, reloadPage and
     * onDestroyView all rely on it.
     */
    private MusicHomeContract.Presenter presenter;
    private HomeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MusicPlayerView musicPlayerView;
    private View appBarLayout;
    /**
     * Non-null only when attachPinnedView found an ancestor PinnedBottomScrollingBehavior;
     * onDestroyView uses it to unpin the player view.
     */
    PinnedBottomScrollingBehavior pinnedBehavior;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tinting is applied on API 19 (KITKAT) and above, using the theme's colorPrimary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.applyStatusBarTint(getActivity(), ThemeUtils.getAttrColor(getActivity(), com.bilibili.lib.ui.R.attr.colorPrimary));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources11.LayoutRes2.music_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (debug) System.out.println("MusicHome class loaded");
        setHasOptionsMenu(true);
        // The result of new is not kept: the constructor calls onResult(this) on this fragment,
        // which stores the presenter in the field.
        new MusicHomePresenter(
                new HomeRepositoryImpl(DbCacheManager.getInstance(MusicContext.ensureTracker().getDataStore().build())),
                this);
        recyclerView = (RecyclerView) view.findViewById(AppResources11.IdRes2.recycler_view);
        loadingView = (LoadingErrorEmptyView) view.findViewById(AppResources11.IdRes2.lee);
        loadingView.hideAnimated();
        musicPlayerView = (MusicPlayerView) view.findViewById(AppResources11.IdRes2.music_view);
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources11.IdRes2.nav_top_bar);
        appBarLayout = view.findViewById(AppResources11.IdRes2.appbar_layout);
        TextView title = (TextView) view.findViewById(AppResources11.IdRes2.view_titletext);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(AppResources11.IdRes2.refresh_layout);
        title.setText(AppResources11.StringRes2.music_app_name);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads the whole home page; the spinner is stopped by showHomePage for
        // a non-cache page or by hideRefreshing on error.
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        refreshLayout.setColorSchemeColors(ThemeUtils.getColor(getContext(), AppResources11.Color2.theme_color_secondary));
        // attach subscribes at once and its doOnSubscribe calls showRefreshing, so refreshLayout
        // and adapter must already be assigned above, or results would hit null fields.
        presenter.attach();

        recyclerView.addOnScrollListener(new LoadMoreScrollListener3(true, null));
        // Only an AppCompatActivity host takes the toolbar as its support action bar and shows the
        // up arrow.
        if (AppCompatActivity.class.isInstance(getActivity())) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        toolbar.setNavigationOnClickListener(v -> {
            // The host is cast to BaseAppCompatActivity to check isStopped, so a stopped host
            // ignores navigation clicks.
            if (getActivity() != null && ! ((BaseAppCompatActivity)getActivity()).isStopped()) {
                finishPage();
            }
        });
        attachPinnedView();
        // Registration lets onEvent reapply theme colors; onDestroyView unregisters.
        CallbackRegistry.getInstance().register(this);
        // Both preference flags are filtered from the same change stream by key. combineLatest
        // waits until each of the four sources has emitted once. After that it emits the OR of the
        // latest values whenever any one changes: for example, vip false, paid false, wifi-only
        // true, network false gives true. The result is delivered on the main thread to update the
        // adapter header.
        combineSubscription = Observable.combineLatest(
                MusicPreferences.getInstance().observeVipSettings().filter(e -> ((String) e.first).equals("vip_center"))
                        .map(e -> (Boolean) e.second),
                MusicPreferences.getInstance().observeVipSettings().filter(e -> ((String) e.first).equals("paid_songs"))
                        .map(e -> (Boolean) e.second),
                RxAudioDownloadManager.getInstance(getContext()).observeWifiOnly(),
                RxAudioDownloadManager.getInstance(getContext()).observeNetworkAvailable(),
                (a, b, c, d) -> a || b || c || d)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(result -> adapter.updateHeaderChecked(this, result), RxErrorAction.create());
    }

    /**
     * Kept so onDestroyView can cancel the combined stream; otherwise its lambda would keep
     * reaching this fragment and its adapter after the view is gone.
     */
    private Subscription combineSubscription;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item has an empty title and an always-visible icon; returning true from the click
        // marks it handled after reporting the event and opening search.
        MenuItem search = menu.add("")
                .setIcon(AppResources11.DrawableRes2.music_search_gray_white)
                .setOnMenuItemClickListener(item -> {
                    DataStatistics.getInstance().reportEvent("home_click_search");
                    PageOpener.open(getContext(), new SearchResultPager(null, 0), -1);
                    return true;
                });
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * When the fragment sits directly in a ViewPager and the window contains a TintToolbar, the
     * fragment's own app bar is hidden. The player view is then pinned to the nearest ancestor
     * PinnedBottomScrollingBehavior, if any. onDestroyView removes the pin.
     */
    private void attachPinnedView() {
        if (getView() != null) {
            TintToolbar themeableView = findThemeableView(getActivity().getWindow().getDecorView());
            ViewParent parent = getView().getParent();
            if (themeableView != null && parent != null && parent instanceof ViewPager) {
                appBarLayout.setVisibility(View.GONE);
                // The search for the behavior starts above the ViewPager and walks up through its
                // ancestors.
                pinnedBehavior = findPinnedBehavior((View) parent);
                if (pinnedBehavior != null) {
                    pinnedBehavior.addPinnedView(musicPlayerView);
                }
            }
        }
    }

    /**
     * Depth-first, pre-order search of the view tree. Returns the first TintToolbar found, or null if none
     * exists.
     */
    private TintToolbar findThemeableView(View root) {
        if (root instanceof TintToolbar) {
            return (TintToolbar) root;
        }
        TintToolbar toolbar = null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); ++i) {
                if ((toolbar = findThemeableView(((ViewGroup) root).getChildAt(i))) != null) {
                    return toolbar;
                }
            }
        }
        // Reached only when root is not a ViewGroup or no child subtree held one, so toolbar is
        // null here.
        return toolbar;
    }

    /**
     * Walks up from the given view's parent through each View ancestor and returns the first
     * PinnedBottomScrollingBehavior found on a CoordinatorLayout.LayoutParams. The given view
     * itself is not checked. It returns null once the chain reaches a parent that is not a View,
     * such as the view root.
     */
    private PinnedBottomScrollingBehavior findPinnedBehavior(View parent) {
        View parent1;
        while (parent.getParent() != null && parent.getParent() instanceof View) {
            if ((parent1 = (View) parent.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent1.getLayoutParams();
                if (params.getBehavior() instanceof PinnedBottomScrollingBehavior) {
                    return (PinnedBottomScrollingBehavior) params.getBehavior();
                }
            }
            // parent1 was assigned inside the condition above, so this moves exactly one level up.
            parent = parent1;
        }
        return null;
    }

    /**
     * Undoes each registration made in onViewCreated before super tears down the view; detach
     * clears the presenter's subscriptions so pending loads stop delivering to this view.
     */
    @Override
    public void onDestroyView() {
        if (combineSubscription != null && ! combineSubscription.isUnsubscribed()) {
            combineSubscription.unsubscribe();
        }
        if (pinnedBehavior != null) {
            pinnedBehavior.removePinnedView(musicPlayerView);
        }
        CallbackRegistry.getInstance().unregister(this);
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * Called from MusicHomePresenter's constructor.
     */
    @Override
    public void onResult(MusicHomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRefreshing() {
        // show refresh
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showHomePage(HomePage page, boolean fromCache) {
        // A cached page leaves the refresh spinner running; only a non-cache page stops it here.
        loadingView.hideAnimated();
        if (!fromCache) {
            refreshLayout.setRefreshing(false);
        }
        adapter.setHomePage(page, this);
    }

    /**
     * The flag is true when content is already visible, for example after a cached page or a
     * failed section or play-all load. Then only a toast appears: the no-network text when
     * offline, the generic error otherwise. False shows the full-screen error view, whose retry
     * calls presenter.refresh.
     */
    @Override
    public void showLoadError(boolean fromCache) {
        if (fromCache) {
            int rid;
            if (! NetworkMonitor.getInstance().isOnlineNetwork()) {
                rid = AppResources11.StringRes2.music_home_error_no_net;
            } else {
                rid = AppResources11.StringRes2.music_error;
            }
            ToastUtils.showShort(getContext(), rid);
        } else {
            loadingView.showError(null, presenter::refresh);
        }
    }

    @Override
    public void showSongs(List<SongDetail> songs) {
        // show songs recommendation
        adapter.setSongDetails(songs);
    }

    /**
     * Replaces the player's whole queue with items, then opens the music detail route with id -1.
     */
    @Override
    public void playAllSongs(List<MediaSource> songs) {
        DataStatistics.getInstance().reportEvent("home_songs_reco_play_all");
        MusicContext.ensureTracker().getRxPlayer().replaceSources(songs);
        openUri("bilibili://music/detail/-1");
    }

    /**
     * Paired with showSectionMore: the presenter calls that one when a section load starts and
     * this one when the load completes or fails, toggling setSectionExpanded for the same sort.
     */
    @Override
    public void showSection(int sort) {
        adapter.setSectionExpanded(sort, false);
    }

    @Override
    public void showSectionMore(int sort) {
        adapter.setSectionExpanded(sort, true);
    }

    @Override
    public void hideRefreshing() {
        // hide refresh
        refreshLayout.setRefreshing(false);
    }

    private LoadingDialog loadingDialog;

    /**
     * A new dialog is built on each call and replaces the reference, so hideLoadingDialog
     * dismisses only the latest one; touching outside does not cancel it.
     */
    @Override
    public void showLoadingDialog() {
        this.loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(getString(AppResources11.StringRes2.music_struggling_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts the account login flow; the presenter calls this from toggleFollow when the user is
     * not logged in.
     */
    @Override
    public void openPlayer() {
        MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
    }

    /**
     * followed is the state before the request. The upper-limit message takes precedence over
     * everything else. Otherwise followed=true means an unfollow was tried, so success shows
     * music_unfollowed and failure music_unfollow_fail. followed=false maps to the follow success
     * and fail messages.
     */
    @Override
    public void showFollowResult(boolean success, boolean upperLimit, boolean followed) {
        if (upperLimit) {
            ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_followed_limited);
        } else {
            if (success) {
                int msg;
                if (followed) {
                    msg = AppResources11.StringRes2.music_unfollowed;
                } else {
                    msg = AppResources11.StringRes2.music_follow_success;
                }
                ToastUtils.showShort(getContext(), msg);
            } else {
                int msg;
                if (followed) {
                    msg = AppResources11.StringRes2.music_unfollow_fail;
                } else {
                    msg = AppResources11.StringRes2.music_follow_fail;
                }
                ToastUtils.showShort(getContext(), msg);
            }
        }
    }

    @Override
    public void setFollowed(long uid, boolean followed) {
        // Guarded because adapter is only assigned in onViewCreated.
        if (adapter != null) {
            adapter.updateUserFollowState(uid, followed);
        }
    }

    /**
     * runnable runs only from the positive button; the negative button closes the dialog without
     * calling it.
     */
    @Override
    public void confirmUnfollow(Runnable runnable) {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources11.StringRes2.music_unfollow)
                .setMessage(AppResources11.StringRes2.music_unfollow_confirm)
                .setPositiveButton(AppResources11.StringRes2.music_yes, (dialog, which) -> {
                            runnable.run();
                            dialog.dismiss();
                        }
                )
                .setNegativeButton(AppResources11.StringRes2.music_no, null).create().show();
    }

    @Override
    public void showMenus(List<MenuListPage.Menu> menus) {
        adapter.setRecommMenus(menus);
    }

    @Override
    public void showFavoriteMenus(List<MenuListPage.Menu> menus) {
        adapter.setPgcMenus(menus);
    }

    @Override
    public void showPlaylists(List<MenuListPage.Menu> menus) {
        adapter.setMissevanMenus(menus);
    }

    @Override
    public void showSongsAt(List<SongDetail> songs, int sort) {
        adapter.setCategorySongs(songs, sort);
    }


    @Override
    public void showVideos(List<VideoBean> videoBeans) {
        adapter.setRecommVideos(videoBeans);
    }

    @Override
    public void handleAction(int sort, int page) {
        // bits 8-11 of the sort select the kind of section
        switch (sort & 0x0f00) {
            // The cases are 0x100, 0x200, 0x300, 0x500 and 0x600; for example, sort 0x0203 &
            // 0x0f00 = 0x200 = 512 loads menus.
            case 256:
                presenter.loadSongs(sort);
                break;
            case 512:
                presenter.loadMenus(sort);
                break;
            case 768:
                presenter.loadVideos(sort);
                break;
            case 1280:
                presenter.loadHotMenus(sort);
                break;
            case 1536:
                presenter.loadRecommendMenus(sort);
                break;
            // Every other kind, including 0x000 and 0x400, loads the given page of category songs.
            default:
                presenter.loadSongsPage(sort, page);
                break;
        }
    }

    @Override
    public void reloadPage() {
        // Asks the presenter to fetch recommended songs, which playAllSongs then queues and opens.
        presenter.playAll(256);
    }

    // 0: attached, 1: shown, 2: hidden, 3: detached
    private int pageState = 3;

    @Override
    public void onResume() {
        super.onResume();
        // Resume is forwarded only for a non-loader host whose page is visible to the user and not
        // already in state 1, so a hidden pager page does not report a resume.
        if (getActivity() != null && isNotLoaderHost() && pageState != 1 && userVisible) {
            pageState = 1;
            getBizContext().onActivityResumed(getActivity());
        }

        // In the loader host only the appear statistic is reported here; for other hosts
        // onUserVisibleChanged reports it.
        if (! isNotLoaderHost()) {
            // statistics
            DataStatistics.getInstance().reportEvent("home_did_appear");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: pause is forwarded once (state 2) and only while the page is visible
        // to the user.
        if (getActivity() != null && isNotLoaderHost() && pageState != 2 && userVisible) {
            pageState = 2;
            getBizContext().onActivityPaused(getActivity());
        }
    }

    /**
     * Latest value from onUserVisibleChanged; onResume and onPause forward to the BizContext only
     * while it is true.
     */
    private boolean userVisible;
    /**
     * Set in onAttach so that if the first visibility callback after attach reports hidden,
     * pageState stays at 0 and no pause is sent.
     */
    private boolean justAttached;
    private LoadingErrorEmptyView loadingView;

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.onUserVisibleChanged(isVisibleToUser);
        if (isNotLoaderHost()) {
            // Only the first callback after attach is affected; from then on every change is
            // handled below.
            if (justAttached) {
                justAttached = false;
                if (! isVisibleToUser) {
                    return;
                }
            }
            // Becoming visible resumes unless already in state 1 and reports the appear event;
            // becoming hidden pauses unless already in state 2.
            if (isVisibleToUser) {
                if (getActivity() != null && pageState != 1) {
                    pageState = 1;
                    getBizContext().onActivityResumed(getActivity());
                }

                // statistics
                DataStatistics.getInstance().reportEvent("home_did_appear");

            } else {
                if (getActivity() != null && pageState != 2) {
                    pageState = 2;
                    getBizContext().onActivityPaused(getActivity());
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isNotLoaderHost()) {
            // Starts the BizContext for the activity and puts the page in state 0.
            getBizContext().onActivityStarted(activity);
            pageState = 0;
            justAttached = true;
        }
    }

    @Override
    public void onDetach() {
        if (isNotLoaderHost()) {
            pageState = 3;
            // Runs before super.onDetach, while getActivity() still returns the host to pass to
            // onActivityStopped.
            getBizContext().onActivityStopped(getActivity());
        }
        super.onDetach();
    }

    @Override
    public void onNavigate(@Nullable Map<String, Object> params) {
        DataStatistics.getInstance().reportUserActive("home");
    }

    @Override
    public void onShow() {
        BLog.d("MusicHomeFragment", "onPageUnselected : ");
    }

    @Override
    public void onHide() {
        BLog.d("MusicHomeFragment", "onPageReSelected : ");
        // Scrolls the list smoothly back to the first item.
        recyclerView.smoothScrollToPosition(0);
    }

    @Nullable
    @Override
    public PageCallback getPageCallback() {
        return this;
    }

    /**
     * Uses the music context unless the fragment is hosted by {@link MusicFragmentLoaderActivity}.
     */
    @Override
    public BizContext getBizContext() {
        return isNotLoaderHost() ? MusicContext.ensureTracker() : super.getBizContext();
    }

    @Override
    public void onEvent() {
        // Called for each CallbackRegistry event; reapplies theme colors.
        applyTheme();
    }

    public void applyTheme() {
        // Does nothing until the view, recyclerView and adapter exist, so an event before
        // onViewCreated or after the view is gone is ignored.
        if (getContext() != null && getView() != null) {
            if (recyclerView == null || adapter == null) {
                return;
            }
            getView().setBackgroundColor(ThemeUtils.getColor(getContext(), AppResources11.Color2.daynight_color_background_card));
            refreshLayout.setColorSchemeColors(ThemeUtils.getColor(getContext(), AppResources11.Color2.theme_color_secondary));
        }
    }

    /**
     * Compares exact class names, so a subclass of MusicFragmentLoaderActivity counts as a
     * non-loader host; a null activity also counts as non-loader.
     */
    private boolean isNotLoaderHost() {
        return getActivity() == null
                || !MusicFragmentLoaderActivity.class.getName().equals(getActivity().getClass().getName());
    }

    @Override
    public MusicHomeContract.Presenter getPresenter2() {
        return presenter;
    }
}
