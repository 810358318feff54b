package com.bilibili.music.app.ui.updetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.player.ArgumentReader;
import app.player.FavoriteProgressDialog;
import app.player.MusicRouter;
import app.player.NetworkMonitor;
import app.player.R;

import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.magicasakura.widgets.TintAppBarLayout;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.DensityUtils;
import com.bilibili.music.app.base.widget.MusicPlayerView;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.updetail.SongsPage;
import com.bilibili.music.app.domain.updetail.UpDetailFacade;
import com.bilibili.music.app.ui.favorite.menu.MenuOrAlbumPageFragment;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import rx.Subscription;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * Hosts the up detail page: a header with avatar, name, counts and a follow button, a tabbed pager
 * of song and album pages, and a player view. onViewCreated builds the presenter, which registers
 * itself through setPresenter, then binds the views and calls attach, which loads the profile.
 * When the profile arrives, showUpInfo adds the pages. The songs page, a child fragment, reaches
 * this fragment as its SongActionListener to load songs, and results are routed back to page 0.
 * onDestroyView detaches the presenter and drops the network subscription.
 */
public class UpDetailFragment extends KFCToolbarFragment implements UpDetailContract.UpDetailView,
        SongActionListener, UpMidProvider {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView favoriteCountView;
    private TextView playCountView;
    private Button followButton;
    private TintAppBarLayout appBarLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MusicPlayerView playerView;

    //用户信息区域
    private View upInfoArea;

    // loading layout
    private LoadingErrorEmptyView loadingView;
    // dialog layout
    private FavoriteProgressDialog loadingDialog;
    private View officialBadge;
    private TextView officialText;
    /**
     * Network state subscription; created in onViewCreated and unsubscribed in onDestroyView.
     */
    private Subscription subscription;
    /**
     * Mid of the up being shown, read from the "upmid" argument and saved across recreation.
     */
    private long upMid;
    private UpDetailContract.Presenter presenter;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set by showUpInfo and used as the title once the header is nearly collapsed.
     */
    private String upName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Toolbar and status bar are configured on attach, before the content view is created.
        setShowToolbarShadow(false);
        setTitle(getString(R.string.music_up_detail_title_artist));
        setupToolbar();
        setStatusBarMode(StatusBarMode.IMMERSIVE);
        setHasOptionsMenu(true);

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_up_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Long.parseLong throws NumberFormatException if the argument is missing or not numeric.
        upMid = Long.parseLong(ArgumentReader.getArgument("upmid", getActivity(), this));

        // The presenter is not stored from this expression; its constructor calls setPresenter,
        // which fills the presenter field used below.
        new UpDetailPresenter(upMid, this, new UpDetailFacade(), MusicContext.ensureTracker().getRxPlayer());

        avatarView = (CircleImageView) view.findViewById(R.id.avatar);
        if (getContext() != null) {
            avatarView.setBorder(ContextCompat.getColor(getContext(), R.color.white), DensityUtils.dpToPx(getContext(), 2.0F));
        }

        playerView = (MusicPlayerView) view.findViewById(R.id.music_player);

        officialBadge = view.findViewById(R.id.official_badge);
        officialText = (TextView) view.findViewById(R.id.official_text);
        nameView = (TextView) view.findViewById(R.id.name);
        favoriteCountView = (TextView) view.findViewById(R.id.favorite_count);
        playCountView = (TextView) view.findViewById(R.id.play_count);
        followButton = (Button) view.findViewById(R.id.favorite_btn);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pages children of this fragment, so their
        // getParentFragment returns this page.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        loadingView = (LoadingErrorEmptyView) view.findViewById(R.id.lee);
        upInfoArea = view.findViewById(R.id.up_info_area);
        loadingDialog = new FavoriteProgressDialog(getContext(), getString(R.string.music_dialog_loading));

        appBarLayout = (TintAppBarLayout) view.findViewById(R.id.appbar_layout);
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset goes negative as the bar collapses. With a scroll range of 300 and an
            // offset of -260, 300 - 260 = 40 < 50, so the title switches to the up's name, or to
            // the default title while no name has loaded.
            if (appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) < 50) {
                setTitle(TextUtils.isEmpty(upName) ?
                        getString(R.string.music_up_detail_title_artist) :
                        upName);
            } else {
                setTitle(getString(R.string.music_up_detail_title_artist));

            }
        });

        // titleView comes from the toolbar base class and is set up by setupToolbar in onAttach.
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        followButton.setOnClickListener(v -> {
            DataStatistics.getInstance().reportEvent("updetail_detail_click_follow");
            presenter.toggleFollow();
        });

        // On each network state emission, the follow button is enabled only while the device is
        // online.
        subscription = NetworkStateObserver.getInstance().observeState().subscribe(this::onLoginStateChanged, RxErrorAction.create());
        // Must come after the views are bound, because attach calls loadUpInfo, which immediately
        // calls showLoading.
        presenter.attach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onOptionsItemSelected recognizes this item by group NONE, id 1 and order 0.
        menu.add(Menu.NONE, 1, 0, "个人空间")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == Menu.NONE && item.getItemId() == 1 && item.getOrder() == 0) {
            DataStatistics.getInstance().reportEvent("updetail_detail_click_custom_space");
            presenter.openSpace();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A saved mid takes precedence. getLong returns 0 when the key is absent, and 0 falls back
        // to the argument.
        if (savedInstanceState != null) {
            upMid = savedInstanceState.getLong("upmid");
        }
        if (upMid == 0) {
            upMid = Long.parseLong(ArgumentReader.getArgument("upmid", getActivity(), this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("upmid", upMid);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        // Detaching clears the presenter's subscriptions and drops its view, so no pending result
        // reaches destroyed views.
        presenter.detach();
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(UpDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        upInfoArea.setVisibility(View.INVISIBLE);
        loadingView.showLoading(null);
    }

    @Override
    public void showError(String errorMessage) {
        // The message is ignored; the retry action reloads the profile.
        loadingView.showError(null, presenter::loadUpInfo);
    }

    @Override
    public void showUpInfo(UserInfo userInfo) {
        loadingView.hideAnimated();
        upInfoArea.setVisibility(View.VISIBLE);
        // 载入up主数据
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), userInfo.avatar), avatarView);
        playCountView.setText(NumberFormatter.formatCount(userInfo.playingCounts));
        favoriteCountView.setText(NumberFormatter.formatCount(userInfo.fanCount));
        nameView.setText(userInfo.userName);
        // A certType of -1 means there is no badge; otherwise the badge and its description are
        // shown, and they keep their layout visibility when no badge applies.
        if (userInfo.certType != -1) {
            officialBadge.setVisibility(View.VISIBLE);
            officialText.setVisibility(View.VISIBLE);
            officialText.setText(getString(R.string.music_up_detail_official_artist, userInfo.certDesc));
        }
        upName = userInfo.userName;

        // The songs page is always added first, so showSongs and showSongsError can find it at
        // index 0.
        pagerAdapter.addPage(new UpContributeFragment(), "单曲");
        // Without collections only one page exists, so the tab strip is hidden.
        if (userInfo.ugcMenuCount > 0) {
            pagerAdapter.addPage(MenuOrAlbumPageFragment
                    .newInstance(1), "合辑");
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();

    }

    @Override
    public void setFollowed(boolean isFollowed) {
        followButton.setSelected(isFollowed);
        followButton.setText(isFollowed ? R.string.music_has_followed : R.string.music_follow);
    }

    @Override
    public void showFollowResult(boolean isSuccess, boolean isUpperLimit, boolean isUnfollow) {
        // The upper-limit message takes precedence over the success or failure message.
        if (isUpperLimit) {
            ToastUtils.showShort(getContext(), R.string.music_followed_limited);
        } else {
            if (isSuccess) {
                ToastUtils.showShort(getContext(),
                        isUnfollow ? R.string.music_unfollowed : R.string.music_follow_success);
            } else {
                ToastUtils.showShort(getContext(),
                        isUnfollow ? R.string.music_unfollow_fail : R.string.music_follow_fail);
            }
        }
    }

    @Override
    public void openMusicDetail() {
        ((BaseBizActivity) getContext()).startUri("bilibili://music/detail/-1");
    }

    @Override
    public void showUnfollowConfirm(Runnable callback) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.music_unfollow)
                .setMessage(R.string.music_unfollow_confirm)
                .setPositiveButton(R.string.music_yes, (dialogInterface, i) -> {
                    // Runs the unfollow request before closing the dialog; "no" just closes it.
                    callback.run();
                    dialogInterface.dismiss();
                })
                .setNegativeButton(R.string.music_no, null)
                .create()
                .show();
    }

    @Override
    public void openChat(long mid, String toUserName) {
        MusicRouter.openAuthorSpace(getContext(), mid, toUserName);
    }

    @Override
    public void showLoginDialog() {
        MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showShort(getContext(), getString(R.string.music_no_network_to_video));
    }

    @Override
    public void onCollectFinished(boolean isSuccess, Throwable error) {
        //destroy dialog, show toast
        loadingDialog.dismiss();
        // A null error produces the success toast.
        toastError(error);
    }

    @Override
    public void showSongs(SongsPage songs) {
        // getItem returns the instance the adapter keeps, or null before any page is added, for
        // example while the profile is still loading.
        UpContributeFragment fragment = (UpContributeFragment) pagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.showSongs(songs);
        }
    }

    @Override
    public void showSongsError(String errorMessage) {
        UpContributeFragment fragment = (UpContributeFragment) pagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.showError(errorMessage);
        }
    }

    private void toastError(Throwable throwable) {
        // null gives the favorite success text. TimeoutException or SocketTimeoutException gives
        // the other load-failed text. Any other error gives the network-invalid text.
        String message = throwable == null ? getString(R.string.music_song_list_favor_success) :
                throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException ?
                        getString(R.string.music_toast_other_load_failed) : getString(R.string.music_toast_network_invald);
        ToastUtils.showShort(getContext(), message);
    }

    public void onLoginStateChanged(int state) {
        followButton.setEnabled(NetworkMonitor.getInstance().isOnlineNetwork());
    }

    @Override
    public long getUpMid() {
        return upMid;
    }


    @Override
    public void setPlayerVisible(boolean visible) {
        // Calls coming from the child page are ignored once this page is destroyed, detached or
        // not added.
        if (!isUnavailable()) {
            if (visible) {
                // visible is true on entering edit mode: the app bar collapses with animation and
                // the player is hidden. false shows the player again.
                appBarLayout.setExpanded(false, true);
            }
            playerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void playAll() {
        if (!isUnavailable()) {
            presenter.playAll();
        }
    }

    @Override
    public void collectSongs(ArrayList<SongDetail> ids, List<FavoriteFolder> folders) {
        if (!isUnavailable()) {
            presenter.collectSongs(ids, folders);
            // The progress dialog is shown after the request starts and is dismissed in
            // onCollectFinished.
            loadingDialog.show();
        }
    }

    @Override
    public void loadMoreSongs() {
        // Unlike the other callbacks, this has no availability check; the child only calls it
        // while attached.
        presenter.loadSongs();
    }


    private boolean isUnavailable() {
        return isPageDestroyed() || !isAdded() || isDetached();
    }

    /**
     * Keeps the fragments it shows, including ones restored by the fragment manager, so getItem
     * returns those same instances and the page can call them directly.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept parallel to titles; addPage appends to both, so indexes match.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions give null instead of throwing, which is what showSongs relies
            // on before pages exist.
            return position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, for example
            // after recreation. Storing it keeps getItem pointing at the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Safe for any position below getCount because titles grows together with fragments.
            return titles.get(position);
        }
    }

}
