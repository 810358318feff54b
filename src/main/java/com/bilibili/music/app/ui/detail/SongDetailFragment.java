/*
 * Runs a song detail screen: a two-page swipeable header (player cover with progress, then lyrics)
 * sits above a song info fragment and a comment area, inside a sticky layout that collapses into a
 * mini player. A presenter, delivered through onResult, pushes data back through the view
 * callbacks; showSource arrives with a bare media item and disables the menu, then showSong fills
 * in the full song, cover, lyrics, pay bar and menu state. Network changes drive updatePlayState,
 * which can retry loading and toggles the toolbar items. A shared static subject lets each newly
 * opened detail page finish older ones. The ringtone flow chains a duration check, runtime
 * permission and write-settings grant before asking the presenter for the audio.
 */
package com.bilibili.music.app.ui.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.player.AppResources11;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import app.player.CommentBinder;
import app.player.CommentRouter;
import app.player.ErrorReporter2;
import app.player.FavoriteDialogFragment;
import app.player.FmEntryDialog;
import app.player.ImageRequestBuilder2;
import app.player.NetworkMonitor;
import app.player.PageOpener;
import app.player.PayDialogs;
import app.player.PinkTipWindow;
import app.player.PlaySpeedSheet;
import app.player.QualityChooseDialog;
import app.player.RingtoneDialogFragment;
import app.player.StatusBarUtils;
import app.player.TeenagerModeManager;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.multitypeplayer.utils.AudioFlags;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.base.utils.SuperMenuBuilder;
import com.bilibili.music.app.base.widget.MainMusicPlayerView;
import com.bilibili.music.app.base.widget.MusicStickyLayout;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.privilege.PrivilegeSourceImpl;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.ui.detail.info.SongInfoFragment;
import com.bilibili.music.app.ui.lyrics.LyricsSelectPager;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.music.app.ui.view.lyrics.LrcRow;
import com.bilibili.music.app.ui.view.lyrics.LyricsWidget;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * 曲目详情
 */
public class SongDetailFragment extends KFCToolbarFragment implements CommentBinder.CommentListener, SongDetailContract.SongDetailView {
    // 新打开的详情页通过它关闭之前打开的详情页
    private static final PublishSubject<Integer> activityHashSubject = PublishSubject.create();

    //页面主要内容
    private SimpleDraweeView headBackground;
    /**
     * Shows the same blurred cover as headBackground, sized to the toolbar height and made visible
     * only once the header fully collapses.
     */
    private SimpleDraweeView toolbarBackground;
    private View toolbarBgOverlay;
    private ViewPager headerPager;
    private HeaderPagerAdapter headerAdapter;
    /**
     * Its collapse progress drives the mini player and toolbar background visibility, and its
     * remain height is set to the toolbar height once layout is done.
     */
    private MusicStickyLayout stickyLayout;
    private ViewGroup miniPlayerLayout;
    private CircleImageView miniAvatar;

    private MainMusicPlayerView musicPlayerView;

    private View overlayView;
    private LoadingErrorEmptyView loadingErrorView;

    /**
     * Inflated lazily from payBarStub on the first request to show it, then only toggled between
     * visible and gone.
     */
    private View payBarView;
    private MenuItem firstMenuItem;
    private MenuItem secondMenuItem;
    /**
     * Cached enable flags, so states set before the options menu exists are still applied when
     * onCreateOptionsMenu later creates the items.
     */
    private boolean firstMenuEnabled;
    private boolean secondMenuEnabled;
    /**
     * Remembers whether the pay bar should show, so collapsing and expanding the header hides and
     * restores it only when it was wanted.
     */
    private boolean payBarVisible;
    private ViewStub emptyMaskStub;
    private View emptyMaskView;
    private ViewStub payBarStub;
    private SongDetailContract.Presenter presenter;
    private Song currentSong;
    private SongDetailPagerAdapter pagerAdapter;
    private int tabIndex;
    private int keyboardMode;
    /**
     * Id of the media item last passed to showSource; used for statistics, the downloaded check
     * and as the ringtone target.
     */
    private long mediaId;
    /**
     * Snapshot of mediaId taken when the ringtone flow starts, so permission and settings
     * callbacks load the audio chosen at that moment.
     */
    private long ringSongId;
    private Subscription songSubscription;
    /**
     * Starts at -1 so the first updatePlayState call never counts as an offline-to-online change;
     * afterwards 1 means online and 0 offline.
     */
    private int playingState = -1;
    private LoadingDialog loadingDialog;
    /**
     * Subscription to the static page subject; removed in onDestroy so a destroyed page stops
     * finishing other pages.
     */
    private Subscription finisherSubscription;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Subscribing before emitting matters only for other pages: every detail page still
        // subscribed receives this activity's hash and finishes its own activity because the hash
        // differs. This page's finisher also receives it but ignores it, since the hash matches
        // its own activity.
        finisherSubscription = activityHashSubject.subscribe(new ActivityFinisher(getActivity()), ErrorReporter2::report);
        activityHashSubject.onNext(getActivity().hashCode());
        try {
            // Any failure while reading the launch URI is reported rather than thrown, so a
            // malformed intent cannot stop the page from starting.
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                String fom = uri.getQueryParameter("from");
                String songAttr = uri.getQueryParameter("song_attr");
                if (!TextUtils.isEmpty(fom) && !"other".equals(fom)) {
                } else if (!TextUtils.isEmpty(songAttr)) {
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource is expected to hold at least two items; index 0 and 1 are taken as the
        // two toggled entries.
        inflater.inflate(AppResources11.MenuRes.music_menu_song_detail, menu);
        firstMenuItem = menu.getItem(0);
        secondMenuItem = menu.getItem(1);
        // Re-applies flags that may have been set by showSong or showSource before the menu
        // existed.
        setMenuItemsEnabled(firstMenuEnabled, secondMenuEnabled);
    }

    /**
     * Stores the flags first and touches the items only if they exist, so it is safe to call at
     * any point in the lifecycle.
     */
    private void setMenuItemsEnabled(boolean firstEnabled, boolean secondEnabled) {
        firstMenuEnabled = firstEnabled;
        secondMenuEnabled = secondEnabled;
        if (firstMenuItem != null) {
            firstMenuItem.setEnabled(firstMenuEnabled);
        }
        if (secondMenuItem != null) {
            secondMenuItem.setEnabled(secondMenuEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == AppResources11.IdRes2.go_home) {
            DataStatistics.getInstance().reportEvent("click_goto_homepage");
            openUri("bilibili://music/home?query_key_from=1");
        } else if (id == AppResources11.IdRes2.more) {
            showMoreMenu();
        }
        // Every item is reported as handled, including ids this fragment does not recognise.
        return true;
    }

    /**
     * Returns early when the track is too long or the fragment is detached; otherwise ringSongId
     * is fixed before any asynchronous permission step.
     */
    private void setAsRingtone() {
        if (!isDurationValid() || getContext() == null) {
            return;
        }
        ringSongId = mediaId;
        // On API 23 and above two grants are needed: storage permission (request code 1034) and
        // system-settings write access (request code 1035). Storage is requested first even when
        // both are missing; the settings grant is then checked in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())
                    && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                presenter.loadAudio(ringSongId);
            } else if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1034);
            } else if (!Settings.System.canWrite(getContext())) {
                showWriteSettingsDialog();
            }
        } else {
            // Before API 23 both rights are granted at install time, so the audio is loaded
            // directly.
            presenter.loadAudio(ringSongId);
        }
    }

    /**
     * Reads the current player's duration in milliseconds; the limit is 6 * 60 * 1000 = 360000. A
     * 7-minute track (420000) shows the overlong toast and returns false, while exactly 360000 is
     * still accepted.
     */
    private boolean isDurationValid() {
        long max = MusicContext.ensureTracker().getRxPlayer().getDuration();
        if (max > 6 * 60 * 1000) {
            ToastUtils.show(getContext(), AppResources11.StringRes2.music_song_detail_song_duration_overlong,
                    Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void showWriteSettingsDialog() {
        // The positive button opens the system write-settings screen for this package and waits
        // for result code 1035; the negative button only shows a tip and leaves the flow stopped.
        new AlertDialog.Builder(getContext()).setMessage(getString(AppResources11.StringRes2.music_song_detail_change_system_permission))
                .setPositiveButton(getString(AppResources11.StringRes2.music_yes), (dialog1, which) ->
                {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + getActivity().getPackageName())), 1035);
                }).setNegativeButton(getString(AppResources11.StringRes2.music_no), (dialog1, which) -> {
            ToastUtils.show(getContext(), getString(AppResources11.StringRes2.music_song_detail_not_open_permission_tip), Toast.LENGTH_SHORT);
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1034) {
            // A denial, or an empty result from a
            // cancelled request, shows the ring cache failure toast. After a grant on API 23+, the
            // write-settings grant is still checked before loading.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                    showWriteSettingsDialog();
                } else {
                    presenter.loadAudio(ringSongId);
                }
            } else {
                showTimeoutError();
            }
        }
    }

    /**
     * Refreshes network-based state every time the page returns to the foreground, which may
     * trigger a retry if connectivity came back meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePlayState(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Toolbar styling is set at attach time, before the content view is built.
        setShowToolbarShadow(false);
        setToolbarTransparent();
        setStatusBarMode(StatusBarMode.IMMERSIVE);
        // Without a launch URI, tabIndex and keyboardMode keep their default 0.
        if (activity.getIntent().getData() == null) {
            return;
        }
        String tabIndexString = activity.getIntent().getData().getQueryParameter("tab_index");
        String keyboardString = activity.getIntent().getData().getQueryParameter("keyboard");
        if (tabIndexString != null) {
            try {
                // A non-numeric value is reported and the previous value (0 unless set earlier)
                // stays.
                tabIndex = Integer.parseInt(tabIndexString);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
        }
        if (keyboardString != null) {
            try {
                keyboardMode = Integer.parseInt(keyboardString);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(AppResources11.LayoutRes2.music_fragment_song_detail, container, false);
        bindViews(viewGroup);
        MusicContext.ensureTracker().createRouter();
        // The constructed presenter is not kept from this expression; the presenter field is
        // filled only by onResult. skip(1) drops the first account emission, so only later account
        // changes reach the presenter.
        new SongDetailPresenter(this, SongRepositoryImpl.getInstance(getContext()),
                MusicContext.ensureTracker().getRxPlayer(), PrivilegeSourceImpl.getInstance(),
                BusinessRemoteApi.getInstance(), RxAudioDownloadManager.getInstance(getContext()),
                MusicContext.ensureTracker().observeAccount().skip(1));
        return viewGroup;
    }

    private void bindViews(ViewGroup view) {
        headBackground = (SimpleDraweeView) view.findViewById(AppResources11.IdRes2.head_background);
        toolbarBackground = (SimpleDraweeView) view.findViewById(AppResources11.IdRes2.toolbar_background);
        toolbarBgOverlay = view.findViewById(AppResources11.IdRes2.toolbar_bg_over);
        headerPager = (ViewPager) view.findViewById(AppResources11.IdRes2.header_pager);
        loadingErrorView = (LoadingErrorEmptyView) view.findViewById(AppResources11.IdRes2.lee);
        musicPlayerView = (MainMusicPlayerView) view.findViewById(AppResources11.IdRes2.music_player);
        emptyMaskStub = (ViewStub) view.findViewById(AppResources11.IdRes2.empty_mask);
        payBarStub = (ViewStub) view.findViewById(AppResources11.IdRes2.listen_pay_bar);
        stickyLayout = (MusicStickyLayout) view.findViewById(AppResources11.IdRes2.scroll_container);
        miniPlayerLayout = (ViewGroup) view.findViewById(AppResources11.IdRes2.layout_mini_player);
        miniAvatar = (CircleImageView) view.findViewById(AppResources11.IdRes2.mini_avatar);
        // Clears the loading view's background so the blurred cover behind it stays visible.
        ViewCompat.setBackground(loadingErrorView, null);
        // The mini player layout is handed to the player view here, while the full player's views
        // are bound later when header page 0 is instantiated.
        musicPlayerView.setupMiniPlayer(miniPlayerLayout);
        StatusBarUtils.applyStatusBarTint(getActivity(), ContextCompat.getColor(getContext(), AppResources11.Color2.black_alpha15));
        stickyLayout.setOnCollapseListener(new MusicStickyLayout.OnCollapseListener() {
            @Override
            public void onScroll(float progress) {
                // Progress of 1 or more means fully collapsed; only then are the mini player and
                // the toolbar's own cover background shown. For example progress 0.99 keeps all
                // three gone.
                miniPlayerLayout.setVisibility(progress >= 1 ? View.VISIBLE : View.GONE);
                toolbarBgOverlay.setVisibility(progress >= 1 ? View.VISIBLE : View.GONE);
                toolbarBackground.setVisibility(progress >= 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCollapseChanged(boolean collapsed) {
                if (overlayView != null) {
                    overlayView.setVisibility(collapsed ? View.VISIBLE : View.GONE);
                }
                // When collapsed the overlay takes the bottom area and the pay bar hides; on
                // expand the pay bar returns only if setPayBarVisible last asked for it.
                if (payBarView != null && payBarVisible) {
                    payBarView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                }
            }
        });
        headerAdapter = new HeaderPagerAdapter();
        headerPager.setAdapter(headerAdapter);
        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Header page 1 is the lyrics page, so swiping to it is reported with the current
                // media id.
                if (position == 1) {
                    DataStatistics.getInstance().reportCategoryId("song_detail_view_lyrics", mediaId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours the base class's toolbar title view to the primary body text colour.
        titleView.setTextColor(ContextCompat.getColor(getContext(), AppResources11.Color2.daynight_color_text_body_primary));
        pagerAdapter = new SongDetailPagerAdapter(getChildFragmentManager());
        // Emits on each network state change; the matching unsubscribe is in onDestroyView.
        songSubscription = NetworkStateObserver.getInstance().observeState().subscribe(this::updatePlayState, RxErrorAction.create());
        // The info fragment is placed into info_content directly; the pager adapter's helpers look
        // it up from there by id.
        getChildFragmentManager().beginTransaction().replace(AppResources11.IdRes2.info_content, SongInfoFragment.newInstance(getContext())).commitAllowingStateLoss();

        // Runs once when the main queue goes idle, after the first layout, so the toolbar has a
        // real height; returning false removes the handler. The checks skip the work if the page
        // was destroyed or has lost its view in the meantime.
        Looper.myQueue().addIdleHandler(() -> {
            if (!isPageDestroyed() && getView() != null) {
                final View goHome = getView().findViewById(AppResources11.IdRes2.go_home);
                // The tip is shown while the stored flag is still true, defaulting to true on
                // first use.
                if (goHome != null && PreferenceStore.getInstance(getContext()).get("first_enter_song_detail", true).booleanValue()) {
                    new PinkTipWindow(getActivity()).showAt(goHome);
                }
                int toolbarHeight = getToolbar().getHeight();
                toolbarBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));
                toolbarBgOverlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));
                // The sticky layout stops collapsing at the toolbar height so the toolbar stays
                // uncovered.
                stickyLayout.setRemainHeight(toolbarHeight);
            }
            return false;
        });

        // The FM entry dialog shows only while the flag is true and the current play list is FM;
        // the flag is then written synchronously so it shows at most once.
        if (PreferenceStore.getInstance(getContext()).get("first_entry_fm", true).booleanValue() && MusicContext.ensureTracker().getRxPlayer().getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM) {
            new FmEntryDialog(getContext()).show();
            PreferenceStore.getInstance(getContext()).putSync("first_entry_fm", false);
        }
        // Requires presenter to have been delivered through onResult by now; the presenter then
        // follows this fragment's lifecycle.
        getLifecycle().addObserver(presenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 with RESULT_OK resumes playback; other outcomes of that request do
        // nothing.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            presenter.play(false);
        } else if (requestCode == 1035) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                ToastUtils.show(getContext(), getString(AppResources11.StringRes2.music_song_detail_not_open_permission_tip), Toast.LENGTH_SHORT);
            } else {
                presenter.loadAudio(ringSongId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the subscription made in onViewCreated, so a recreated view subscribes afresh
        // without leaving an old listener.
        songSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the header progress bar, stops listening to other pages and dismisses any open
        // loading dialog before the fragment goes away.
        if (headerAdapter != null && headerAdapter.progressBar != null) {
            headerAdapter.progressBar.release();
        }
        if (finisherSubscription != null) {
            finisherSubscription.unsubscribe();
        }
        hideTimeoutLoading();
        super.onDestroy();
    }

    /**
     * Recomputes playingState from the network monitor: 1 when online, 0 otherwise. Only a change
     * from 0 to 1 retries loading; the initial -1 never does. The first menu item is enabled only
     * when online and the song is not off shelf, e.g. online with an off-shelf song gives false.
     */
    public void updatePlayState(int state) {
        int preState = playingState;
        playingState = (NetworkMonitor.getInstance().isOnlineNetwork()) ? 1 : 0;
        if (preState == 0 && playingState == 1) {
            presenter.retry();
        }
        refreshMenuState(!(playingState != 1 || presenter.isOffShelf()));
    }

    /**
     * Passes through to applyMenuState, which also requires a loaded song.
     */
    private void refreshMenuState(boolean enable) {
        applyMenuState(enable);
    }

    /**
     * 更多菜单
     */
    private void showMoreMenu() {
        // Without a current song the follow and album flags stay false and the top menu section is
        // not built.
        boolean isFollow = false;
        boolean albummode = false;
        SuperMenuBuilder builder = new SuperMenuBuilder(getActivity());
        if (currentSong != null) {
            isFollow = currentSong.hasFollowed();
            albummode = AlbumFlagChecker.checkAlbumMode(currentSong.songAttr);
            builder.buildTopMenu();
        }
        // The lyrics flag is true only when the lyrics widget holds at least one row; this reads
        // headerAdapter.lyricsView, so the lyrics page must already be instantiated.
        builder.buildBottomMenu(isFollow, albummode, headerAdapter.lyricsView.getLyricsView().getLyrics().size() != 0);
        // Share info comes from the embedded info fragment and is null when that fragment is
        // absent.
        builder.setClickListener(pagerAdapter.getShareInfo());
        builder.setMenuClickListener(item -> {
            // The listener reports a click as handled only for the cases that set handle; other
            // cases return false even when they act.
            boolean handle = false;
            switch (item.getId()) {
                case "TIMING_CLOSE":
                    Router.getGlobal().withContext(getContext())
                            .getInstance("action://main/preference/play/sleep-mode");
                    handle = true;
                    break;
                case "RING":
                    setAsRingtone();
                    DataStatistics.getInstance().reportEvent("song_detail_click_setting_ringtone");
                    handle = true;
                    break;
                case "QUALITY":
                    presenter.showQualities();
                    handle = true;
                    break;
                case "REPORT":
                    new AlertDialog.Builder(getContext()).setTitle(getString(AppResources11.StringRes2.music_complaints_title))
                            .setMessage(getString(AppResources11.StringRes2.music_complaints_message))
                            .setPositiveButton(getString(AppResources11.StringRes2.music_complaints_confirm), null)
                            .create().show();
                    handle = true;
                    break;
                case "PLAY_SPEED": {

                    DataStatistics.getInstance().reportEvent("song_detail_click_speed");
                    PlaySpeedSheet sheet = new PlaySpeedSheet();
                    sheet.setSpeedListener(speed -> {
                                presenter.adjustSpeed(speed);
                            }
                    );
                    // The context is cast to AppCompatActivity, so the hosting activity must be
                    // one.
                    if (getContext() != null) {
                        sheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), PlaySpeedSheet.class.getName());
                    }
                    break;
                }
                case "SHARE_LYRIC": {
                    DataStatistics.getInstance().reportEvent("song_detail_click_shareLyric");
                    // Keeps only rows with non-empty content, so blank timing lines never reach
                    // the lyric share page; -1 is passed where the long-press path passes the
                    // pressed row's index.
                    ArrayList<LrcRow> lines = new ArrayList();
                    ArrayList<LrcRow> lrcRowArrayList = headerAdapter.lyricsView.getLyricsView().getLyrics();
                    for (int i = 0; i < lrcRowArrayList.size(); i++) {
                        if (!TextUtils.isEmpty(lrcRowArrayList.get(i).content)) {
                            lines.add(lrcRowArrayList.get(i));
                        }
                    }

                    PageOpener.open(getContext(), new LyricsSelectPager(-1, lines, currentSong.mCoverUrl, currentSong.mUpAvatarUrl, currentSong.mUpName,
                            currentSong.mTitle, "" + currentSong.mSId), -1);
                    break;
                }
                case "FOLLOW":
                    pagerAdapter.refreshInfo();
                    handle = true;
                    break;
                case "add_multitype_folder":
                    // Adding to a folder requires login; otherwise the login page is started.
                    if (MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
                        showMultitypeFolder();
                    } else {
                        showLoginRequired();
                    }
                    handle = true;
                    break;
                default:
                    break;
            }
            return handle;
        }).show();
    }

    /**
     * The presenter hands itself to the view here; every later presenter call in this class
     * depends on this having happened.
     */
    @Override
    public void onResult(SongDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmpty() {
        loadingErrorView.setVisibility(View.GONE);
        headerPager.setVisibility(View.VISIBLE);
        showContent();
    }

    @Override
    public void setFavorite(boolean networkError) {
        if (networkError) {
            ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_error_no_net);
        } else {
            if (RxAudioDownloadManager.getInstance(getContext()).isDownloaded(mediaId)) {
                return;
            }
            loadingErrorView.showError(null, presenter::retry);
            headerPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSong(@NonNull Song song) {
        currentSong = song;
        setMenuItemsEnabled(true, true);
        // Songs without the album flag get an "AU" plus song id title, e.g. id 123 gives "AU123".
        if (!AlbumFlagChecker.checkAlbumFlag(song.songAttr)) {
            setTitle("AU" + song.mSId);
        }
        loadCover(song.mCoverUrl);
        // A song with no lyrics URL shows the empty lyrics state; otherwise the presenter loads
        // the lyrics.
        if (TextUtils.isEmpty(song.lyricUrl)) {
            hideError();
        } else {
            presenter.loadSongInfo(song.mSId, song.lyricUrl);
        }
        ImageLoader.INSTANCE.load(ImageUrlUtils.toXLargeImageUrl(getContext(), song.mCoverUrl), miniAvatar);
        pagerAdapter.bindSong(song);
        // The pay button can be used only when the song's limitation does not mark it as limited.
        setPayBarVisible(song.shouldPay, !AlbumFlagChecker.checkLimitation(song.limitation));
        //判断曲目是缓存曲目的时候，设置menu的状态
        if (song.isCache()) {
            boolean playingState = this.playingState == 1;
            refreshMenuState(playingState);
        }
    }

    @Override
    public void onStateChanged(int playerState) {
        // Forwards player state to the info fragment, if it exists.
        pagerAdapter.setInfoProgress(playerState);
    }

    @Override
    public void onViewRemoved(View v) {
        if (getView() == null) {
            return;
        }
        if (overlayView != null) {
            ((FrameLayout) getView()).removeView(overlayView);
        }
        overlayView = v;
        overlayView.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        ((FrameLayout) getView()).addView(v, lp);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void showSource(MediaSource item) {
        loadingErrorView.hideAnimated();
        stickyLayout.scrollTo(0, 0);
        setMenuItemsEnabled(false, false);
        mediaId = item.getId();
        loadCover(item.validCover());
        pagerAdapter.bindMediaSource(item);
        setPayBarVisible(false, false);
    }

    @Override
    public void showPendingNone() {
        musicPlayerView.resetProgress();
        emptyMaskView = emptyMaskStub.inflate();
        ((Toolbar) emptyMaskView.findViewById(AppResources11.IdRes2.mask_toolbar)).setNavigationOnClickListener(v -> finishPage());
    }

    @Override
    public void showPending() {
        ToastUtils.showShort(MusicContext.ensureTracker().getApplication(), AppResources11.StringRes2.music_add_song_to_list);
        // Hides the empty mask if it was shown, after a toast confirming the song was added to the
        // list.
        if (emptyMaskView != null) {
            emptyMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDownloading() {
        finishPage();
    }

    /** The song's info and comments lie below the player: the header collapses to show them. */
    @Override
    public void switchToCommentTab() {
        stickyLayout.collapse();
    }

    @Override
    public void showWaiting() {
        stickyLayout.collapse();
    }

    @Override
    public void showQualityWithType(AudioQuality quality, int playType) {

    }

    @Override
    public void showQuality(AudioQuality quality) {
        // Uses the short message when the quality has no bitrate text, e.g. only the description,
        // and otherwise includes both description and bitrate.
        ToastUtils.showShort(getContext(), TextUtils.isEmpty(quality.bps) ? getString(AppResources11.StringRes2.music_quality_change_success_2, quality.desc)
                : getString(AppResources11.StringRes2.music_quality_change_success, quality.desc, quality.bps));
    }

    /**
     * The pay button's enabled state is fixed when the stub is first inflated; later calls only
     * toggle visibility.
     */
    private void setPayBarVisible(boolean visible, boolean shouldListen) {
        payBarVisible = visible;
        if (visible) {
            if (payBarView == null) {
                payBarView = payBarStub.inflate();
                View payBtn = payBarView.findViewById(AppResources11.IdRes2.pay_btn);
                payBtn.setEnabled(shouldListen);
                payBtn.setOnClickListener(v -> {
                    DataStatistics.getInstance().reportEvent("song_detail_click_pay");
                    // Teenager mode blocks payment and opens its own page; then login is required
                    // before the payment dialog with an empty ValidationResult.
                    if (TeenagerModeManager.getInstance().isLimited("music")) {
                        TeenagerModeManager.getInstance().openTeenagerPage(getContext());
                        return;
                    }
                    if (MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
                        PayDialogs.showPaymentDialog(this, presenter.getSong(), new ValidationResult());
                    } else {
                        showLoginRequired();
                    }
                });
            }
            payBarView.setVisibility(View.VISIBLE);
        } else if (payBarView != null) {
            payBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showValidation(Song song, ValidationResult validation) {
        PayDialogs.showPaymentDialog(this, song, validation);
    }

    @Override
    public void showLoginRequired() {
        // Starts login with request code 100 through the account service.
        MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, 100);
    }

    /**
     * Needs currentSong, set by showSong, for the song id; the type comes from the audio flags.
     */
    private void showMultitypeFolder() {
        FavoriteDialogFragment favoriteDialogFragment = new FavoriteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(FavoriteDialogFragment.ARG_SONG_ID, currentSong.mSId);
        bundle.putInt(FavoriteDialogFragment.ARG_TYPE, AudioFlags.INSTANCE.getVideoType());
        favoriteDialogFragment.setArguments(bundle);
        favoriteDialogFragment.show(getFragmentManager(), FavoriteDialogFragment.class.getName());
    }

    @Override
    public void showProgress(int state, int code) {
        // Logged-out users get the login message. Logged in, code 0 with a positive state shows
        // the expired message; any other combination, e.g. code 0 with state 0 or any non-zero
        // code, shows the generic message.
        if (!MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
            ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_downloaded_cannot_play_login);
        } else {
            switch (code) {
                case 0:
                    if (state > 0) {
                        ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_downloaded_cannot_play_expired);
                    } else {
                        ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_downloaded_cannot_play_other);
                    }
                    break;
                default:
                    ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_downloaded_cannot_play_other);
                    break;
            }
        }
    }

    @Override
    public void showNoPermission() {
        PayDialogs.showFrozenDialog(getActivity());
    }

    @Override
    public void showTimeoutStart() {
        // Dismisses any earlier dialog first so only one loading dialog is on screen; touching
        // outside does not close it.
        hideTimeoutLoading();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideTimeoutLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showTimeoutError() {
        // Also used when the storage permission is denied or the request is cancelled.
        ToastUtils.showShort(getContext(), AppResources11.StringRes2.music_song_detail_ring_cache_fail);
    }

    @Override
    public void showLocalAudio(LocalAudio audio) {
        // The loaded file is handed to the ringtone dialog.
        RingtoneDialogFragment.newInstance(new File(audio.getFilePath())).show(getFragmentManager());
    }

    private void loadCover(String cover) {
        // Empty covers and a detached fragment are ignored. HTTP covers are first converted to a
        // sized URL; other values are parsed as URIs. Both backgrounds get the same request with a
        // box blur of 2 iterations and radius 50.
        if (!TextUtils.isEmpty(cover) && getContext() != null) {
            ImageRequest req;
            if (cover.startsWith("http")) {
                req = ImageLoader.INSTANCE.buildRequest(ImageUrlUtils.toXLargeImageUrl(getContext(), cover))
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(2, 50)).build();
            } else {
                req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(cover))
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(2, 50)).build();
            }
            // Passing the old controller lets the view reuse it instead of building a new one each
            // time.
            headBackground.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(req)
                    .setOldController(headBackground.getController()).build());
            toolbarBackground.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(req)
                    .setOldController(toolbarBackground.getController()).build());
            if (getView() != null) {
                // The header avatar update is posted to the view's queue and skipped if the page
                // has been destroyed before it runs.
                getView().post(() -> {
                    if (!isPageDestroyed()) {
                        headerAdapter.setCover(cover);
                    }
                });
            }
        }
    }

    /**
     * The first item needs both the flag and a loaded song; the second only a loaded song. With no
     * song, both are disabled regardless of the flag.
     */
    private void applyMenuState(boolean playing) {
        setMenuItemsEnabled(playing && presenter.getSong() != null, presenter.getSong() != null);
    }

    @Override
    public void hideError() {
        if (!hasLyricsView()) {
            return;
        }
        headerAdapter.setLyricsText("");
        headerAdapter.lyricsView.showEmpty();
    }

    @Override
    public void showContent() {
        if (!hasLyricsView()) {
            return;
        }
        headerAdapter.lyricsView.showLoading();
    }

    @Override
    public void showError(String msg) {
        if (!hasLyricsView()) {
            return;
        }
        headerAdapter.setLyricsText(msg);
    }

    @Override
    public void showDownloadInfo(int albumType, String expireTimeS, long expireTimeL) {
        // A limited album disables the first menu item and shows a dialog with the expiry text;
        // otherwise the item is enabled, provided a song is loaded.
        refreshMenuState(!AlbumFlagChecker.checkLimitation(albumType));
        if (AlbumFlagChecker.checkLimitation(albumType)) {
            new AlertDialog.Builder(getContext()).setNegativeButton(getString(AppResources11.StringRes2.music_confirm), null)
                    .setMessage(expireTimeS).show();
        }
    }

    @Override
    public void showQualityList(ArrayList<AudioQuality> audioQualities, int target) {
        // The presenter is passed as the dialog's callback target.
        QualityChooseDialog.newInstance(getFragmentManager(), audioQualities, target, 2, true, presenter);
    }

    @Override
    public void showSongId(Long mSId) {
        // Highlights the given id in the lyrics widget once the lyrics page exists.
        if (headerAdapter != null && headerAdapter.lyricsView != null) {
            headerAdapter.lyricsView.updateHighlight(mSId.longValue());
        }
    }

    @Override
    public void showNoQuality() {
        finishPage();
    }

    private boolean hasLyricsView() {
        return headerAdapter != null && headerAdapter.lyricsView != null;
    }

    /**
     * 详情页ViewPager的adapter
     */
    private class SongDetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Id whose comments are shown; 0 means none yet, and it also guards the delayed comment
         * reload.
         */
        private long songId;
        private long mvId;
        private Song pendingSong;
        private MediaSource pendingMedia;
        /**
         * Tracks instantiated fragments by position; updated in instantiateItem and destroyItem.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>(2);

        SongDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void bindSong(Song song) {
            this.mvId = song.mMId;
            // Only a change of song id rebuilds the comment page; the info fragment is updated
            // every time.
            boolean rebind = songId != song.mSId;
            songId = song.mSId;
            SongInfoFragment infoFragment = (SongInfoFragment) getChildFragmentManager().findFragmentById(AppResources11.IdRes2.info_content);
            if (infoFragment != null) {
                infoFragment.getPresenter().bindSong(song);
            }
            // The old comment fragment is removed at once and a new one loaded after 1000 ms. The
            // delay is checked against songId, so if another song arrives within that second only
            // the latest one is loaded.
            if (rebind && getView() != null) {
                Fragment fragment = getChildFragmentManager().findFragmentById(AppResources11.IdRes2.container);
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                final long sid = song.mSId;
                getView().postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (songId != sid) {
                            return;
                        }
                        reloadFragment();
                    }
                }, 1000);
            }
        }

        void refreshInfo() {
            SongInfoFragment infoFragment = (SongInfoFragment) getChildFragmentManager().findFragmentById(AppResources11.IdRes2.info_content);
            if (infoFragment != null) {
                infoFragment.follow();
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Any fragment other than the info fragment reports POSITION_NONE, so a data change
            // rebuilds the comment page while the info fragment keeps its position.
            if (object instanceof SongInfoFragment) {
                return super.getItemPosition(object);
            }
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return SongInfoFragment.newInstance(getContext());
            }
            // Before any song is bound an empty placeholder fragment stands in for the comment
            // page.
            if (songId == 0) {
                return new Fragment();
            }
            // Comment type 14 with the song id as subject and the video id as upper id; this
            // fragment is registered as its comment listener.
            Bundle bundle = new CommentRouter.Builder().setType(14).setOid(songId).setUpperId(mvId).build();
            Fragment fragment = (Fragment) CommentRouter.openMainPage(getContext(), bundle);
            CommentBinder.bindCommentListener(fragment, SongDetailFragment.this);
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            fragments.put(position, (Fragment) obj);
            // Position 0 holds the info fragment, so updates that arrived before it existed are
            // replayed here and cleared.
            if (position == 0) {
                if (pendingMedia != null) {
                    bindMediaSource(pendingMedia);
                    pendingMedia = null;
                }
                if (pendingSong != null) {
                    bindSong(pendingSong);
                    pendingSong = null;
                }
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            fragments.delete(position);
            // Position 1 is the comment page, so its listener registration is undone before the
            // fragment is torn down.
            if (position == 1) {
                CommentBinder.unbindCommentListener(obj);
            }
            super.destroyItem(container, position, obj);
        }

        @Override
        public int getCount() {
            return 2;
        }

        void reloadFragment() {
            // Builds the same comment page as getItem and places it directly into the container
            // view.
            Bundle bundle = new CommentRouter.Builder().setType(14).setOid(songId).setUpperId(mvId).build();
            Fragment fragment = (Fragment) CommentRouter.openMainPage(getContext(), bundle);
            CommentBinder.bindCommentListener(fragment, SongDetailFragment.this);
            getChildFragmentManager().beginTransaction().replace(AppResources11.IdRes2.container, fragment).commitAllowingStateLoss();
        }


        void bindMediaSource(MediaSource item) {
            SongInfoFragment infoFragment = (SongInfoFragment) getChildFragmentManager().findFragmentById(AppResources11.IdRes2.info_content);
            // Without an info fragment the media item is held until position 0 is instantiated.
            if (infoFragment == null) {
                pendingMedia = item;
            } else {
                infoFragment.getPresenter().bindMediaSource(item);
            }
        }

        void setInfoProgress(int playerState) {
            SongInfoFragment infoFragment = (SongInfoFragment) getChildFragmentManager().findFragmentById(AppResources11.IdRes2.info_content);
            if (infoFragment != null) {
                infoFragment.onStateChanged(playerState);
            }
        }

        ShareCallbacks.ShareCallback getShareInfo() {
            // Returns null when the info fragment is not present.
            SongInfoFragment infoFragment = (SongInfoFragment) getChildFragmentManager().findFragmentById(AppResources11.IdRes2.info_content);
            if (infoFragment == null) {
                return null;
            }
            return infoFragment.getShareHelper().shareListener;
        }
    }

    /**
     * 详情页头部显示内容的adapter
     */
    private class HeaderPagerAdapter extends PagerAdapter {
        /**
         * Assigned when page 0 is created; released in onDestroy.
         */
        private CircleProgressBar progressBar;
        private CircleImageView avatarView;
        private ViewGroup playTimeLayout;
        private LyricsWidget lyricsView;
        /**
         * Cover and lyrics requested before their page exists are held here and applied in
         * instantiateItem.
         */
        private String pendingCover;
        private String pendingLyrics;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, int position) {
            View contentView;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            if (position == 0) {
                contentView = inflater.inflate(AppResources11.LayoutRes2.music_pager_song_detail_1p, container, false);
                // Top padding equal to the status bar height keeps the content below it in
                // immersive mode.
                contentView.setPadding(contentView.getPaddingLeft(), StatusBarUtils.getStatusBarHeight(container.getContext()),
                        contentView.getPaddingRight(), contentView.getPaddingBottom());
                avatarView = (CircleImageView) contentView.findViewById(AppResources11.IdRes2.head_avatar);
                playTimeLayout = (ViewGroup) contentView.findViewById(AppResources11.IdRes2.play_time_layout);
                contentView.setOnClickListener(v -> {
                    ((ViewPager) container).setCurrentItem(1);
                });
                progressBar = (CircleProgressBar) contentView.findViewById(AppResources11.IdRes2.player_progress);
                // Binds the player's progress and time views to this page each time page 0 is
                // created.
                musicPlayerView.bindViews(playTimeLayout, contentView.findViewById(AppResources11.IdRes2.loading_layout), progressBar);
                container.addView(contentView);
                // Applies a cover requested before the avatar view existed.
                if (pendingCover != null) {
                    setCover(pendingCover);
                    pendingCover = null;
                }
            } else {
                LyricsWidget lyricsView = this.lyricsView = new LyricsWidget(container.getContext());
                contentView = lyricsView;
                contentView.setOnClickListener(v -> {
                    ((ViewPager) container).setCurrentItem(0);
                });
                // Long-pressing a row opens the lyric share page with only non-empty rows and the
                // pressed row's index within them. Example: rows "a", "", "b" with row 2 pressed
                // give ["a","b"] and offset 1; pressing the blank row 1 leaves offset -1.
                lyricsView.setRowLongPressListener((position1, lyrics) -> {
                    ArrayList<LrcRow> selectedRows = new ArrayList<>();
                    int offset = -1;
                    for (int i = 0; i < lyrics.size(); i++) {
                        if (!TextUtils.isEmpty(lyrics.get(i).content)) {
                            selectedRows.add(lyrics.get(i));
                            if (i == position1) {
                                offset = selectedRows.size() - 1;
                            }
                        }
                    }
                    // Uses currentSong, so a song must have been shown through showSong.
                    PageOpener.open(getContext(), new LyricsSelectPager(offset, selectedRows, currentSong.mCoverUrl,
                            currentSong.mUpAvatarUrl, currentSong.mUpName, currentSong.mTitle, "" + currentSong.mSId), -1);

                });
                // The lyrics are pushed down by the status bar height plus the toolbar's top
                // margin plus the top bar size, and up from the bottom by the lyric indicator
                // height.
                int offset = StatusBarUtils.getStatusBarHeight(container.getContext());
                Toolbar toolbar = getToolbar();
                if (toolbar != null) {
                    offset += ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin;
                }
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((ViewGroup.MarginLayoutParams) lyricsView.getLyricsView().getLayoutParams()).topMargin = offset + container.getContext().getResources().getDimensionPixelSize(AppResources11.DimenRes2.navigation_top_bar_size);
                ((ViewGroup.MarginLayoutParams) lyricsView.getLyricsView().getLayoutParams()).bottomMargin = container.getContext().getResources().getDimensionPixelSize(AppResources11.DimenRes2.music_lyric_indicator_height);
                // Lyrics received before this page existed are set before the widget is added,
                // then re-applied through setLyricsText, which also clears the held value.
                if (!TextUtils.isEmpty(pendingLyrics)) {
                    lyricsView.setLyrics(pendingLyrics);
                }
                container.addView(lyricsView);
                if (pendingLyrics != null) {
                    setLyricsText(pendingLyrics);
                    pendingLyrics = null;
                }
            }
            return contentView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        void setCover(@Nullable String cover) {
            // Before page 0 exists the cover is held. A null cover loads the default image; "file"
            // values load as given; "http" values are converted to a sized URL; any other prefix
            // leaves the avatar unchanged.
            if (avatarView == null) {
                pendingCover = cover;
            } else if (cover == null) {
                ImageLoader.INSTANCE.loadResource(AppResources11.DrawableRes2.music_default_cover, avatarView);
            } else if (cover.startsWith("file")) {
                ImageLoader.INSTANCE.load(cover, avatarView);
            } else if (cover.startsWith("http")) {
                ImageLoader.INSTANCE.load(ImageUrlUtils.toXLargeImageUrl(getContext(), cover), avatarView);
            }
        }

        public void setLyricsText(String text) {
            if (lyricsView != null) {
                lyricsView.setLyrics(text);
            } else {
                // While the lyrics page does not exist the text is held, with null stored as an
                // empty string.
                pendingLyrics = TextUtils.isEmpty(text) ? "" : text;
            }
        }
    }

    /**
     * 收到其他详情页的hash时关闭当前页
     */
    static class ActivityFinisher implements Action1{

        /**
         * Weak, so the static subject's subscription does not keep a closed activity reachable.
         */
        private WeakReference<FragmentActivity> activityRef;

        @Override
        public void call(Object o) {
            // Items on the subject are activity hash codes, so the cast to Integer holds for
            // everything emitted by onActivityCreated.
            finishIfOtherActivity((Integer) o);
        }

        ActivityFinisher(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        public void finishIfOtherActivity(Integer activityHash) {
            final Activity activity = activityRef.get();
            // Does nothing if the activity is gone or already finishing, or if the hash is its
            // own.
            if (activity != null && !activity.isFinishing()) {
                if (activityHash.intValue() != activity.hashCode()) {
                    activity.finish();
                }
            }
        }
    }

}
