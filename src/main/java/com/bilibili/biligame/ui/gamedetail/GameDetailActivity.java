/*
 * Runs a game detail screen. It reads a game id and source data from the launching intent, then
 * sends two parallel requests, one for the game's info and one for its content, and renders the
 * header, tags, bottom action bar and tab row only after both halves are held. Tabs map fixed
 * integer keys to fragments that are created on first use, tagged "tag_fragment_<key>", and
 * swapped with one show/hide transaction; each loaded Bindable fragment is rebound when fresh data
 * arrives. Event-bus notifications, download callbacks and pay results patch the held
 * GameDetailInfo in place and rebind the bottom bar. After the info arrives, a lead-flow step may
 * show one booking or download prompt, followed by at most one official-account follow dialog.
 */
package com.bilibili.biligame.ui.gamedetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.player.ApiServiceFactory;
import app.player.Bindable;
import app.player.Callback;
import app.player.DetailCommentFragment;
import app.player.DownloadStatusListener;
import app.player.ExceptionLogger;
import app.player.GameDetailFragment;
import app.player.GameImageLoader;
import app.player.GameNavigator;
import app.player.GameDetailFragment2;
import app.player.GameStatusUtils;
import app.player.GameStrategyFragment;
import app.player.GlobalEventBus;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import tv.danmaku.android.util.StringParseUtils;
import app.player.OnMenuItemClickListener;
import app.player.PageHost;
import shared.R;
import app.player.ScreenShotDialogFragment;
import com.squareup.otto.Subscribe;
import app.player.SafeClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.OfficialAccountDialogue;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.api.call.BiliGameCallback;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.CommentForbidToast;
import com.bilibili.biligame.helper.ErrorMessages;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameShareHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.helper.RequestHolderManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.gamedetail.widget.BindPhoneDialog;
import com.bilibili.biligame.ui.gamedetail.widget.BottomToolbar;
import com.bilibili.biligame.ui.gamedetail.widget.BounceAppBarBehavior;
import com.bilibili.biligame.ui.gamedetail.widget.GameDetailData;
import com.bilibili.biligame.ui.gamedetail.widget.GameOfflineDialog;
import com.bilibili.biligame.ui.gamedetail.widget.LeadFlowDialog;
import com.bilibili.biligame.ui.gamedetail.widget.OfficialAccountChangedDialog;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseTranslucentActivity;
import com.bilibili.biligame.widget.CustomTabLayout;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.biligame.widget.TagFlowLayout;
import com.bilibili.biligame.widget.dialog.CaptchaDialogHolder;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.xpref.XprefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

/**
 * One instance holds all state for one game id. The interfaces it implements are how the toolbar,
 * the bottom bar, the pay dialog, the download manager, the switch manager and the tab layout
 * report back into it, so nearly every callback below ends by patching gameDetailInfo or rebinding
 * a view.
 */
public class GameDetailActivity extends BaseTranslucentActivity implements
        View.OnClickListener, OnMenuItemClickListener, Callback,
        GameDetailFragment.TabSwitchListener,
        DownloadStatusListener,
        GameSwitchManager.ForceRefreshMarker,
        GameSwitchManager.StateChangeListener,
        BottomToolbar.OnActionListener,
        PayDialog.PayCallback, CustomTabLayout.OnTabSelectedListener {

    private final int maxTabCount = 2;
    /**
     * True only while a tab from the intent or from saved state is waiting to be applied;
     * updateTabs clears it the first time it builds the tab row, so later rebuilds keep the user's
     * current tab instead.
     */
    private boolean useInitialTab = false;
    private int gameId;
    private boolean showShare;
    private Toolbar backButtonToolbar;
    // 用来共享的gamedetail
    public GameDetailContent gameDetailContent;
    private View headerArrowView;
    private ViewPager viewPager;

    /**
     * Holds whether the app bar offset is within 2 px of fully open. The offset listener updates
     * it, and the header arrow reads it to decide which way to toggle.
     */
    private boolean appBarExpanded;
    /**
     * Set once by the one-shot global layout listener in updateHeader after the first automatic
     * collapse. The first-use guide is never shown before this is true.
     */
    private boolean layoutDone;
    /**
     * Set before the official-account request is sent, so that request is made at most once per
     * activity, even if it fails.
     */
    private boolean dialogueShown;

    @Override
    protected boolean shouldReport() {
        // No page report happens until switchFragmentByPosition has made some tab current.
        return currentTab != -1;
    }

    @Override
    protected String getPageName() {
        // currentTab 1 gives "detailTag1". The same string is passed to ReportHelper when tabs
        // report their start and end in switchFragmentByPosition.
        return "detailTag" + currentTab;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Registration happens before the early-finish checks below. onDestroyed unregisters in
        // every case, so the pairing still holds when the activity closes at once.
        GlobalEventBus.getInstance().register(this);
        Intent intent = getIntent();
        // Without the game id extra no request can be built, so the activity closes before
        // inflating anything.
        if (intent == null || !intent.hasExtra("key_game_base_id")) {
            finish();
            return;
        }
        // When both switches report enabled, the activity hands its context back to
        // GameSwitchManager and closes before any layout or request. onSwitchChanged applies the
        // same rule while the screen is open.
        if (GameSwitchManager.isGameCenterEnabled() && GameSwitchManager.isDetailPageEnabled()) {
            GameSwitchManager.releaseContext(this);
            finish();
            return;
        }
        // Must run before the loads below, because gameId, sourceType, sourceParam and sourceFrom
        // are all read by the requests and by the lead flow.
        readIntent(intent, savedInstanceState);
        setContentView(R.layout.biligame_activity_game_details);
        initViews();
        GameDownloadManager.getInstance(this).registerListener(this);
        // Snapshot of the login state. onResumed compares against it to detect a fresh login, and
        // it also gates the forbid-state request, the official-account dialog and the lead-flow
        // popup close request.
        loggedIn = BiliAccount.getInstance(getApplicationContext()).isLoggedIn();
        // The loading tip stays up until onDetailLoaded has both halves and calls hideTips, or
        // until onLoadFailed sees both requests fail.
        showLoadingTip();
        loadAll();
        loadForbidState();
        // Marks the inner fragment of every PageHost visible as soon as its view is created. Tabs
        // here are switched with show/hide transactions, which never set the user-visible hint
        // themselves.
        fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm,
                    @NonNull Fragment f, @NonNull View v,
                    @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                if (f instanceof PageHost) {
                    PageHost host = (PageHost) f;
                    host.getFragment().setUserVisibleHint(true);
                }
            }
        };
        // The false argument limits the callback to fragments held directly by this activity's
        // manager, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks,
                false);
    }

    private void readIntent(@NonNull Intent intent, Bundle savedInstanceState) {
        gameId = intent.getIntExtra("key_game_base_id", 0);
        showShare = intent.getBooleanExtra("key_show_share", false);
        // After recreation the saved "tab" value wins over the intent extra, because
        // onSaveInstanceState stores currentTab under the same key. Either way, -1 means no
        // preference and leaves useInitialTab false.
        if (savedInstanceState == null) {
            initialTab = intent.getIntExtra("tab", -1);
            if (initialTab != -1) {
                useInitialTab = true;
            }
        } else {
            initialTab = savedInstanceState.getInt("tab", -1);
            if (initialTab != -1) {
                useInitialTab = true;
            }
        }
        // The source bundle supplies sourceType (checked by onBackClick and createFragment),
        // sourceParam (appended to booking links) and the raw source number, which is pushed to
        // ReportHelper and GameConfigHelper right away.
        Bundle bundle = intent.getBundleExtra("sourceBundle");
        if (bundle != null) {
            sourceType = bundle.getString("sourceType");
            String sourceFrom = bundle.getString("sourceFrom");
            sourceParam = bundle.getString("source");
            GameConfigHelper.defaultText = sourceFrom;
            ReportHelper.getInstance(this).setSourceFrom(sourceFrom);
            this.sourceFrom = 0;// 默认为0， 0没有刻意添加的意思
            // loadSourceFrom later replaces the 0 through setSource. Without the bundle, -1 turns
            // off the lead-flow request in loadLeadFlow and the source reporting in
            // onEventSourceFrom.
            loadSourceFrom(StringParseUtils.parseInt(sourceFrom));
        } else {
            this.sourceFrom = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a chosen tab is written. When nothing is stored, readIntent's saved-state branch
        // reads the default -1 and falls back to no preference.
        if (currentTab != -1) {
            outState.putInt("tab", currentTab);
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // The activity is subscribed to its own bus, so its onEventRefresh receives key 100 and
        // reloads the detail info and the commented list. loggedIn is then set, so this fires once
        // per login.
        if (!loggedIn && BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            // 从未登录 -> 登录，通知js刷新
            ArrayList<JavaScriptParams.NotifyInfo> infos = new ArrayList<>();
            infos.add(new JavaScriptParams.NotifyInfo(100));
            GlobalEventBus.getInstance().post(infos);
            loggedIn = true;
        }
        // Restarts the subtitle marquee after onPaused stopped it; the 1000 ms delay gives the
        // header time to lay out before widths are measured.
        startSubTitleScroll(1000);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (bottomBar != null) {
            // Paired with onStopped below, so the bottom bar's light animation only runs while the
            // page can be seen.
            bottomBar.restartLightAnimation();
        }
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        // Cancels the subtitle marquee and any pending start, so no animator keeps running while
        // the page is paused.
        applyTipsLayout();
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        if (bottomBar != null) {
            bottomBar.stopLightAnimation();
        }
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        if (fragmentLifecycleCallbacks != null) {
            getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        GlobalEventBus.getInstance().unregister(this);
        // Releases the request holder used by onFollowClick and undoes the listener registration
        // and binding made with the download manager in onInit and updateDownloadBar.
        RequestHolderManager.releaseHolder(this);
        GameDownloadManager.getInstance(this).unregisterListener(this);
        GameDownloadManager.getInstance(this).unbind(this);
        // Drops the exposure records ReportHelper keeps under the five per-game prefixes. For game
        // 42, for example, these are "game-detail42", "game-comment42", "game-topic42",
        // "game-strategy42" and "game-about42".
        ReportHelper.getInstance(this).clearExposedPrefix("game-detail" + gameId)
                .clearExposedPrefix("game-comment" + gameId).clearExposedPrefix("game-topic" + gameId)
                .clearExposedPrefix("game-strategy" + gameId).clearExposedPrefix("game-about" + gameId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // followChanged is set only after a successful follow or unfollow request, so other
        // subscribers get a key-8 notice with this game id only when the state really changed on
        // this page.
        if (followChanged) {
            ArrayList<JavaScriptParams.NotifyInfo> list = new ArrayList<>();
            list.add(new JavaScriptParams.NotifyInfo(8, true, String.valueOf(gameId)));
            GlobalEventBus.getInstance().post(list);
        }
    }

    /*************
     * 界面部分
     *************/
    private AppBarLayout appBar;
    // header部分
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView headerArrow;
    private TextView titleText;
    private View divider;
    private HorizontalScrollView subTitleScroll;
    private TextView subTitleText;
    private TextView headerIndicator;
    /**
     * Pages the screenshots and video cover in the header pager, and writes the "current/total"
     * counter into headerIndicator as pages change.
     */
    private GameDetailHeaderAdapter headerAdapter;
    private TextView followText;
    private TextView operatorText;
    private TextView platformText;
    private StaticImageView gameIcon;
    private TextView gradeText;
    private RatingBar ratingBar;
    private TextView bRankText;
    private TextView bIndexText;
    private TagFlowLayout tagLayout;
    private ImageView tagArrow;
    private TextView commentLittleText;
    private TextView heartCountText;
    private TextView gameNameText;
    private TextView followButton;
    private TextView toolbarFollow;
    // footer
    private BottomToolbar bottomBar;
    // center部分
    private CustomTabLayout tabLayout;
    /**
     * Reused as the lead-flow state meaning "config request in flight". Its value 0 differs from
     * NONE, ONLY_BOOK and ONLY_DIALOG, so loadLeadFlow will not send a second request.
     */
    private static final int LOADING = 0;
    /**
     * Filled by loadForbidState. Any positive value makes showCommentDialog show the forbid toast
     * instead of opening the comment editor.
     */
    private int forbidRemainingDays;
    /**
     * The last tag list rendered. updateTags compares against it and skips the rebuild when a
     * reload returns an equal list.
     */
    private List<GameDetailContent.GameTag> gameTags;
    /**
     * True when the topic tab still needs the collapsed-header offset. It is cleared after one
     * successful updateFragmentLayout and set again when the tag row is expanded or collapsed.
     */
    private boolean fragmentLayoutPending = true;
    /**
     * Only finds views and attaches listeners; no data is set here. Listeners that read
     * gameDetailInfo or gameDetailContent guard against them still being null.
     */
    private void initViews() {
        backButtonToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(backButtonToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        backButton = (ImageView) backButtonToolbar.findViewById(R.id.iv_toolbar_back);
        backButton.setOnClickListener(this);
        moreButton = (ImageView) backButtonToolbar.findViewById(R.id.iv_toolbar_more);
        moreButton.setOnClickListener(this);
        titleText = (TextView) backButtonToolbar.findViewById(R.id.tv_toolbar_title);
        divider = backButtonToolbar.findViewById(R.id.divider_toolbar);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        // Chooses the header style from the scroll offset. For example, with a total scroll range
        // of 500, offset -498 keeps the transparent header style, while -499 gives 499 > 498 and
        // switches to the white toolbar. With the screenshot pager hidden, the white style is used
        // at any offset.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, amount) -> updateToolbarStyle(
                viewPager.isShown() && Math.abs(amount) <= (appBar.getTotalScrollRange() - 2)));
        // An offset of -2 or more counts as expanded, -3 as collapsed. The arrow icon is updated
        // without animation, and the first-use guide can only appear once the initial layout has
        // finished.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            appBarExpanded = i >= -2;
            setAppBarExpanded(appBarExpanded, false);
            if (appBarExpanded && layoutDone) {
                showGuide();
            }
        });
        tabLayout = (CustomTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setIndicatorStyle(getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_width), getResources().getDimensionPixelOffset(R.dimen.biligame_tab_indicator_corner));

        // header部分
        gameIcon = (StaticImageView) findViewById(R.id.iv_game_icon);
        gameNameText = (TextView) findViewById(R.id.tv_game_name);
        operatorText = (TextView) findViewById(R.id.tv_game_operator);
        subTitleScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_sub_title);
        // Consumes every touch so the user cannot drag the subtitle; only the marquee animator
        // moves it through scrollTo.
        subTitleScroll.setOnTouchListener((v, event) -> true);
        subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        platformText = (TextView) findViewById(R.id.tv_game_platform);

        viewPager = (ViewPager) findViewById(R.id.view_pager_header);
        headerIndicator = (TextView) findViewById(R.id.tv_indicator_header);
        // Keeps one page on each side alive, so neighbouring screenshots are already loaded when
        // the user swipes.
        viewPager.setOffscreenPageLimit(1);
        headerAdapter = new GameDetailHeaderAdapter();
        headerAdapter.setCounterView(headerIndicator);
        // Header pages carry either a ScreenShot tag, which opens the full-screen viewer, or the
        // video play button id, which opens the linked video.
        headerAdapter.setItemClickListener(new SafeClickListener() {

            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                if (v.getTag() instanceof GameDetailContent.ScreenShot) {
                    final GameDetailContent.ScreenShot image = (GameDetailContent.ScreenShot) v.getTag();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The dialog is only shown while the fragment manager can still commit.
                    // Showing it after state is saved or after destruction would throw from the
                    // commit.
                    if (!ListUtils.isListEmpty(gameDetailContent.screenShotList) && fragmentManager != null
                            && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                        // indexOf relies on ScreenShot equality. A tagged image that is not found
                        // opens the viewer at page 0 rather than failing.
                        int pos = gameDetailContent.screenShotList.indexOf(image);
                        if (pos < 0) {
                            pos = 0;
                        }
                        ScreenShotDialogFragment fragment = ScreenShotDialogFragment.newInstance(
                                gameDetailContent.screenShotList, pos);
                        fragment.show(GameDetailActivity.this.getSupportFragmentManager(),
                                ScreenShotDialogFragment.class.getName());
                    }
                } else if (v.getId() == R.id.iv_video_play
                        && gameDetailInfo != null && !TextUtils.isEmpty(gameDetailInfo.videoAvId)) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100101")
                            .setModule("track-video").setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                    // Posting GameDetailPlaceholder makes onEventSourceFrom settle and report the
                    // source value before the page is left; the tag and back-to-center paths post
                    // it for the same reason.
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    GameNavigator.openVideo(GameDetailActivity.this, gameDetailInfo.videoAvId);
                }
            }
        });
        viewPager.setAdapter(headerAdapter);
        // The adapter is also the page change listener, which is how it keeps the counter text in
        // step with swipes.
        viewPager.addOnPageChangeListener(headerAdapter);

        View gradeContainer = findViewById(R.id.ll_comment_layout);
        gradeContainer.setOnClickListener(this);
        gradeText = (TextView) gradeContainer.findViewById(R.id.tv_game_grade);
        heartCountText = (TextView) gradeContainer.findViewById(R.id.tv_heart_count);
        ratingBar = (RatingBar) gradeContainer.findViewById(R.id.rating_bar_game);
        commentLittleText = (TextView) gradeContainer.findViewById(R.id.tv_comment_little);

        bottomBar = (BottomToolbar) findViewById(R.id.bottom_bar);
        bIndexText = (TextView) findViewById(R.id.tv_b_index);
        findViewById(R.id.iv_b_index_tips).setOnClickListener(this);
        bRankText = (TextView) findViewById(R.id.tv_b_rank);
        followText = (TextView) findViewById(R.id.tv_follow_num);
        followButton = (TextView) findViewById(R.id.tv_follow);
        followButton.setOnClickListener(this);
        toolbarFollow = (TextView) findViewById(R.id.tv_toolbar_follow);
        toolbarFollow.setOnClickListener(this);

        tagLayout = (TagFlowLayout) findViewById(R.id.flow_layout_tag);
        tagArrow = (ImageView) findViewById(R.id.iv_arrow_tag);
        headerArrow = (ImageView) findViewById(R.id.iv_arrow_header);
        headerArrowView = findViewById(R.id.view_arrow_header);
        Barrier barrier = (Barrier) findViewById(R.id.barrier);
        // The barrier sits below whichever is lower, the icon space or the subtitle row, so views
        // constrained to it clear both.
        barrier.setReferencedIds(new int[]{
                R.id.space_icon, R.id.ll_sub_title
        });
    }

    /**
     * Does nothing until both halves of the data are present, so the offset listener cannot
     * restyle an empty page. hasHeader false gives a white bar with title, divider, blue icons and
     * the toolbar follow button; true gives a transparent bar with white icons on translucent
     * rounded backgrounds.
     */
    private void updateToolbarStyle(boolean hasHeader) {
        if (gameDetailInfo == null || gameDetailContent == null) {
            return;
        }
        if (!hasHeader) {
            // Leaving the header stops the subtitle marquee; the other branch restarts it after a
            // one-second delay.
            applyTipsLayout();
            backButtonToolbar.setBackgroundColor(Color.WHITE);
            divider.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.biligame_back_arraw_ic);
            ViewCompat.setBackground(backButton, null);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.biligame_icon_more_blue);
            ViewCompat.setBackground(moreButton, null);

            toolbarFollow.setVisibility(View.VISIBLE);
        } else {
            startSubTitleScroll(1000);
            toolbarFollow.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            backButtonToolbar.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            Drawable background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.biligame_shape_roundrect_translucent_cornor_15);
            backButton.setImageResource(R.drawable.biligame_icon_back_white);
            moreButton.setImageResource(R.drawable.biligame_icon_more_white);
            ViewCompat.setBackground(backButton, background);
            ViewCompat.setBackground(moreButton, background);
        }
    }

    /*****************
     * 数据加载部分******************
     */
    private GameDetailApiService detailApiService;
    private GameDetailInfo gameDetailInfo;
    private boolean leadFlowDone;
    private boolean downloadFinished;
    private int sourceFrom;

    /**
     * Both loaders call this and pass the other half's current value. Whichever arrives second,
     * from network or from cache, triggers the full render. Cached and network results can
     * therefore each render once.
     */
    private void onDetailLoaded(GameDetailInfo detailInfo, GameDetailContent detailContent) {
        if (detailInfo != null) {
            gameDetailInfo = detailInfo;
        }
        if (detailContent != null) {
            gameDetailContent = detailContent;
        }
        // A lone half is stored but nothing is drawn, since the header, tags, tabs and bottom bar
        // all need both.
        if (detailInfo == null || detailContent == null) {
            return;
        }
        // Existing fragments are rebound before the tabs are rebuilt. Fragments created later by
        // updateTabs get the same data through their newInstance arguments.
        notifyFragments();
        hideTips();
        updateHeader(detailInfo, detailContent);
        updateTags(detailContent);
        updateDownloadBar(detailInfo);
        updateTabs(detailInfo);
        // The share menu opens on the first full render only when the intent asked for it;
        // clearing the flag stops reloads from opening it again.
        if (showShare) {
            showShareMenu();
            showShare = false;
        }
    }

    /**
     * Fills the header from the detail info and screenshots, sets the spacing below the pager (or
     * below the toolbar when there are no images), and on first layout collapses the app bar.
     */
    private void updateHeader(@NonNull final GameDetailInfo detailInfo,
            GameDetailContent gameDetailContent) {
        titleText.setText(GameStatusUtils.getDisplayTitle(detailInfo));
        moreButton.setVisibility(View.VISIBLE);
        headerAdapter.setData(detailInfo, gameDetailContent.screenShotList);
        if (headerAdapter.getCount() >= 1) {
            viewPager.setVisibility(View.VISIBLE);
            // Pushes the content below the pager by the pager's fixed height, or by its measured
            // height when the layout height is not a positive fixed value (for example wrap or
            // match).
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.space)
                    .getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lineParams = (ConstraintLayout.LayoutParams) layoutParams;
                lineParams.topMargin = viewPager.getLayoutParams().height > 0
                        ? viewPager.getLayoutParams().height
                        : viewPager.getMeasuredHeight();
            }
            // The app bar has no height until it is laid out, so the first collapse waits for a
            // global layout pass with a non-zero height, runs once, and then removes this
            // listener.
            if (!layoutDone) {
                appBar.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    if (appBar.getHeight() > 0) {
                                        appBar.getLayoutParams();
                                        if (!layoutDone) {
                                            setAppBarExpanded(false, true);
                                            layoutDone = true;
                                            // removeOnGlobalLayoutListener exists only from API
                                            // 16; older releases use the deprecated name.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                appBar.getViewTreeObserver()
                                                        .removeOnGlobalLayoutListener(this);
                                            } else {
                                                appBar.getViewTreeObserver()
                                                        .removeGlobalOnLayoutListener(this);
                                            }
                                        }
                                    }

                                } catch (Throwable e) {
                                    // ignore
                                }
                            }
                        });
            }
        } else {
            // 没有图片
            viewPager.setVisibility(View.GONE);
            // Without images, the spacer's top margin equals the toolbar height, and the toolbar
            // is forced into its white style because there is no header to overlay.
            ViewGroup.LayoutParams params = backButtonToolbar.getLayoutParams();
            ViewGroup.LayoutParams spaceParams = findViewById(R.id.space)
                    .getLayoutParams();
            if (params != null && spaceParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lineParams = (ConstraintLayout.LayoutParams) spaceParams;
                lineParams.topMargin = params.height;
            }
            updateToolbarStyle(false);
        }
        GameImageLoader.loadImage(detailInfo.icon, gameIcon);
        gameNameText.setText(GameStatusUtils.getDisplayTitle(detailInfo));
        operatorText.setText(detailInfo.operatorName);

        // When the game has an active booking link, the heat line below shows the booking count
        // instead of download numbers, whatever the source.
        boolean isActiveAppointment = GameStatusUtils.hasBookLink(detailInfo);
        // Source 3 shows the platform string and hides it when empty. Sources 0 and 1 use the heat
        // format and others the played format, both hidden for a download count of 0 or less.
        if (detailInfo.source == 3) {
            platformText.setText(detailInfo.platformStr);
            platformText.setVisibility(TextUtils.isEmpty(detailInfo.platformStr) ? View.GONE : View.VISIBLE);
        } else if (detailInfo.source == 0
                || detailInfo.source == 1) {
            platformText.setVisibility(View.GONE);
            if (!isActiveAppointment) {
                heartCountText.setText(detailInfo.downloadCount > 0
                        ? getString(R.string.biligame_heat_degree_format,
                                GameStatusUtils.formatDownloadCount((long) detailInfo.downloadCount))
                        : "");
            }
        } else {
            if (!isActiveAppointment) {
                platformText.setVisibility(View.GONE);
                heartCountText.setText(detailInfo.downloadCount > 0
                        ? getString(R.string.biligame_game_played_format,
                                GameStatusUtils.formatDownloadCount((long) detailInfo.downloadCount))
                        : "");
            }
        }

        if (isActiveAppointment) {
            if (detailInfo.bookNum > 0) {
                heartCountText.setText(GameStatusUtils.formatDownloadCount((long) detailInfo.bookNum));
                heartCountText.append(getString(R.string.biligame_book_man));
            } else {
                heartCountText.setText("");
            }
        }
        // The scroll container and the text share one visibility, so an empty subtitle collapses
        // the whole row.
        int visible = TextUtils.isEmpty(detailInfo.subTitle) ? View.GONE : View.VISIBLE;
        subTitleScroll.setVisibility(visible);
        subTitleText.setVisibility(visible);
        subTitleText.setText(detailInfo.subTitle);
        applyTipsLayout();
        // Whether animators are enabled is read only once per activity; later calls reuse the
        // stored answer.
        if (subTitleScrollable == null) {
            subTitleScrollable = isAnimatorEnabled();
        }
        startSubTitleScroll(1000);

        // When no heat or booking text was set, a positive comment count fills the line; if that
        // is also empty, the line is hidden.
        if (TextUtils.isEmpty(heartCountText.getText()) && gameDetailInfo.commentCount > 0) {
            heartCountText.setText(getString(R.string.biligame_comment_format, ListUtils
                    .formatCount(this, gameDetailInfo.commentCount)));
        }
        heartCountText.setVisibility(TextUtils.isEmpty(heartCountText.getText()) ? View.GONE
                : View.VISIBLE);
        // The bar shows the grade halved, so a grade of 8.6 fills 4.3 stars. Games without enough
        // rating data show the short-comment text instead of a score.
        if (GameStatusUtils.hasEnoughRating(detailInfo.commentCount, detailInfo.grade)) {
            gradeText.setText(String.valueOf(detailInfo.grade));
            ratingBar.setRating((detailInfo.grade / 2.0f));
            gradeText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            commentLittleText.setVisibility(View.GONE);
        } else {
            gradeText.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            commentLittleText.setVisibility(View.VISIBLE);
        }
        updateRankAndIndex(detailInfo);
        // The arrow toggles between open and collapsed with animation, while the larger arrow area
        // below only opens a collapsed header.
        headerArrow.setOnClickListener(new SafeClickListener() {

            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                setAppBarExpanded(!appBarExpanded, true);
            }
        });
        headerArrowView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View v) {
                super.onThrottledClick(v);
                if (!appBarExpanded) {
                    setAppBarExpanded(true, true);
                }
            }
        });
    }

    /**
     * Updates the arrow icon, then optionally animates. Collapsing drives the BounceAppBarBehavior
     * directly; opening uses setExpanded. Failures, such as a behavior of another type, are
     * swallowed so the header simply stays put.
     */
    private void setAppBarExpanded(boolean expanded, boolean animate) {
        try {
            headerArrow.setImageResource(expanded ? R.drawable.biligame_arrow_up : R.drawable.biligame_arrow_down);
            if (animate) {
                ViewGroup.LayoutParams params1 = appBar.getLayoutParams();
                if (!expanded && params1 instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout parent = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
                    BounceAppBarBehavior behavior = (BounceAppBarBehavior) ((CoordinatorLayout.LayoutParams) params1).getBehavior();
                    if (behavior != null) {
                        // The scroll distance is the pager height minus the unexpanded top margin.
                        // For example, a 600 px pager with a 120 px margin scrolls the bar up by
                        // 480 px, leaving that margin visible.
                        int height = (viewPager.getLayoutParams().height > 0 ? viewPager.getLayoutParams().height
                                : viewPager.getMeasuredHeight());
                        height -= getResources().getDimensionPixelOffset(
                                R.dimen.biligame_detail_unexpanded_margin_top);
                        behavior.preScroll(parent, appBar, appBar, height);
                    }
                } else if (expanded) {
                    appBar.setExpanded(true, true);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The index gets a "+" from 10000 up. For example, 12345 gives formatCountWan(12345) + "+"
     * while 9999 gets no suffix. A rank of 0 or less shows "-", and 7 shows "#7".
     */
    private void updateRankAndIndex(@NonNull final GameDetailInfo detailInfo) {
        bIndexText.setText(GameStatusUtils.formatCountWan(detailInfo.bIndexNum)
                + (detailInfo.bIndexNum >= 10000 ? "+" : ""));
        if (detailInfo.bRank <= 0) {
            bRankText.setText("-");
        } else {
            bRankText.setText("#" + String.valueOf(detailInfo.bRank));
        }
        updateFollowState(detailInfo);
    }

    /**
     * Whether the tag row shows all lines. It survives tag rebuilds, so a reload keeps the arrow
     * icon the user last chose.
     */
    private boolean tagExpanded = false;

    private void updateTags(GameDetailContent detailContent) {
        if (detailContent == null) {
            return;
        }
        List<GameDetailContent.GameTag> list = detailContent.tagList;
        // A null list leaves the old tags in place. An equal list is skipped so reloads do not
        // rebuild the views or reset the arrow.
        if (list == null || list.equals(gameTags)) {
            return;
        }
        gameTags = detailContent.tagList;
        // 处理tag
        tagLayout.removeAllViews();
        if (list.isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            // One listener serves every tag view. It reads the GameTag from the view tag and posts
            // GameDetailPlaceholder before leaving for that tag's game list.
            View.OnClickListener listener = new SafeClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    GameDetailContent.GameTag tag = (GameDetailContent.GameTag) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openTagGameList(v.getContext(),
                                String.valueOf(tag.tagId), tag.name);
                    }
                }
            };
            for (GameDetailContent.GameTag tag : gameTags) {
                TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.biligame_item_game_tag_item, tagLayout, false);
                tagLayout.addView(view);
                view.setText(tag.name);
                view.setTag(tag);
                view.setOnClickListener(listener);
            }
            // 设置展开折叠按钮
            tagArrow.setImageResource(tagExpanded ? R.drawable.biligame_arrow_up
                    : R.drawable.biligame_arrow_down);
            tagArrow.setOnClickListener(new SafeClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    // Passing the old value is intended: while collapsed (false) the layout
                    // becomes multi-line, and while expanded (true) it folds back to one line,
                    // before the flag is flipped.
                    tagLayout.setSingleLine(tagExpanded);
                    tagArrow.setImageResource(
                            !tagExpanded ? R.drawable.biligame_arrow_up : R.drawable.biligame_arrow_down);
                    tagExpanded = !tagExpanded;
                    // Posted so the collapsing layout has re-measured the new tag height before
                    // the topic tab's offset is recomputed.
                    tagArrow.post(() -> {
                        fragmentLayoutPending = true;
                        updateFragmentLayout(null);
                    });
                }
            });
            // 展开折叠的逻辑
            int totalWidth = getResources().getDisplayMetrics().widthPixels;
            // The tags are measured against the screen width minus the row's side margins, or
            // minus 2 × 12dip when there are none. For example, a 1080 px screen with 36 px
            // margins on each side measures at 1008 px.
            ViewGroup.LayoutParams layoutParams = tagLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                totalWidth -= marginLayoutParams.leftMargin;
                totalWidth -= marginLayoutParams.rightMargin;
            } else {
                // 认为左右12dip
                totalWidth -= 2 * getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);
            }
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tagLayout.measure(widthMeasureSpec, heightMeasureSpec);
            // The expand arrow is shown only when the tags wrap past one line at that width.
            tagArrow.setVisibility(tagLayout.getLineCount() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    // 话题tab需要知道头部折叠后的高度
    private void updateFragmentLayout(Fragment fragment) {
        // Runs only for the topic tab (key 4) and only while an offset is pending. It hands the
        // PageHost the collapsed-header height: a 900 px collapsing layout with a 150 px toolbar
        // gives an offset of 750. It falls back to looking the fragment up by tag when called
        // without one.
        if (fragmentLayoutPending && currentTab == 4) {
            Fragment target;
            if (fragment == null) {
                target = getSupportFragmentManager().findFragmentByTag(getFragmentTag(4));
            } else {
                target = fragment;
            }
            if (target instanceof PageHost) {
                int offset = findViewById(R.id.collapsing_toolbar_layout).getMeasuredHeight()
                        - backButtonToolbar.getMeasuredHeight();
                ((PageHost) target).setPosition(offset);
                fragmentLayoutPending = false;
            }
        }
    }

    /**
     * Set after a follow request succeeds and cleared when a key-8 refresh arrives. onBackPressed
     * reads it to decide whether to broadcast the change.
     */
    private boolean followChanged;

    /**
     * Keeps the header follow button and the toolbar follow button in the same style and text. A
     * follower count of 0 or less hides the count.
     */
    private void updateFollowState(GameDetailInfo detailInfo) {
        if (detailInfo != null) {
            if (detailInfo.followNum <= 0) {
                followText.setVisibility(View.GONE);
            } else {
                followText.setVisibility(View.VISIBLE);
                followText.setText(GameStatusUtils.formatDownloadCount(detailInfo.followNum));
            }
            if (!detailInfo.followed) {
                toolbarFollow.setTextColor(
                        ContextCompat.getColor(this, R.color.biligame_blue_23AD));
                toolbarFollow.setBackgroundResource(R.drawable.biligame_shape_roundrect_stroke_blue_cornor_33);
                toolbarFollow.setText(R.string.biligame_watch_text_with_add);

                followButton.setText(R.string.biligame_watch_text_with_add);
                followButton.setTextColor(ContextCompat.getColor(this, R.color.biligame_blue_23AD));
            } else {
                toolbarFollow.setTextColor(
                        ContextCompat.getColor(this, R.color.biligame_black_99));
                toolbarFollow.setBackgroundResource(R.drawable.biligame_background_corner_gray);
                toolbarFollow.setText(R.string.biligame_mine_text_watched);

                followButton.setText(R.string.biligame_mine_text_watched);
                followButton.setTextColor(ContextCompat.getColor(this, R.color.biligame_black_99));
            }
        }
    }

    private DownloadInfo downloadInfo;

    /**
     * On first call, seeds a DownloadInfo with status 1 and the game's package, so the bar has
     * something to bind before the download manager reports. It then asks for status updates for
     * that package.
     */
    private void updateDownloadBar(GameDetailInfo detailInfo) {
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.status = 1;
            downloadInfo.pkgName = gameDetailInfo.androidPkgName;
        }
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setOnActionListener(this);
        updateBottomBar();
        updateDownload(downloadInfo);
        // Status updates arrive through the onDownload* callbacks below and are filtered by
        // package in updateDownload.
        GameDownloadManager.getInstance(this)
                .registerDownloadStatus(detailInfo.androidPkgName);
    }

    @Override
    public void onClick(View v) {
        // Returns early when ListUtils.allowCall() is false, so these views do nothing on those
        // clicks.
        if (!ListUtils.allowCall()) {
            return;
        }
        boolean needCancel;
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackClick();
        } else if (id == R.id.iv_toolbar_more) {
            if (gameDetailInfo != null) {
                ReportHelper.getInstance(this).setGaData("1100901").setModule("track-share")
                        .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
            }
            showShareMenu();
        } else if (v == followButton || v == toolbarFollow) {
            // An already-followed game routes to the unfollow confirmation; any other state
            // follows directly.
            needCancel = gameDetailInfo != null && gameDetailInfo.followed;
            onFollowClick(needCancel);
        } else if (id == R.id.ll_comment_layout) {
            // The rating area jumps to the comment tab (key 1) through the tab layout, so
            // selection callbacks and reporting run as for a normal tap.
            openSection(1);
        } else if (id == R.id.iv_b_index_tips) {
            // The tip text comes from ErrorMessages under "b_index_tips", falling back to
            // "default".
            GameDialogHelper.showSingleButtonDialog(this,
                    ErrorMessages.getInstance(getApplicationContext())
                            .getMessage("b_index_tips", "default"),
                    getString(R.string.biligame_dialog_btn_b_index), null);
        }
    }

    /***********
     * 状态变更******************
     */

    @Override
    public void onDownloadPaused(DownloadInfo info) {
        updateDownload(info);
    }

    @Override
    public void onDownloadStopped(DownloadInfo info) {
        updateDownload(info);
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        updateDownload(info);
    }

    /**
     * Removal counts as a finished download and retries the lead-flow prompt, which
     * showBookingDialog holds back for downloadable games until this happens.
     */
    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        updateDownload(info);
        downloadFinished = true;
        showBookingDialog();
    }

    /**
     * Accepts only updates whose package matches this game, so download events for other games
     * never touch this bar. The stored info is reused after pay and purchase updates.
     */
    private void updateDownload(DownloadInfo info) {
        if (info == null || gameDetailInfo == null) {
            return;
        }
        if (TextUtils.equals(info.pkgName, gameDetailInfo.androidPkgName)) {
            downloadInfo = info;
            if (bottomBar != null) {
                bottomBar.bindDownloadInfo(info);
            }
        }
    }

    /**
     * Updated only in onInit and onResumed. The bottom bar and the lead-flow popup close request
     * read it.
     */
    private boolean loggedIn = false;
    /**
     * Cleared when the commented list lacks this game or a key-6 event qualifies, and set when the
     * list contains it. The bottom bar and the comment tab both receive this flag.
     */
    private boolean useDefaultLayout = true;

    /**
     * Rebinding is skipped until detail info exists, so early events cannot bind a bar with null
     * data.
     */
    private void updateBottomBar() {
        if (gameDetailInfo == null || bottomBar == null) {
            return;
        }
        bottomBar.bindGameDetail(gameDetailInfo, useDefaultLayout, loggedIn);
    }

    @Override
    public boolean onMenuItemClick(MenuItem2 item) {
        // Only shows the item title as a toast; returning false leaves the click unhandled for the
        // menu.
        ToastHelper.showShort(this, item.getTitle());
        return false;
    }

    /**
     * Ignores results for other games. For this game it stores the new download links, marks it
     * purchased, and rebinds the bar and the download state so the purchase shows at once.
     */
    @Override
    public void onPaySuccess(int gameBaseId, String downloadLink, String downloadLink2) {
        if (gameDetailInfo != null && gameDetailInfo.gameBaseId == gameBaseId) {
            gameDetailInfo.downloadLink = downloadLink;
            gameDetailInfo.downloadLink2 = downloadLink2;
            gameDetailInfo.purchased = true;
            updateBottomBar();
            updateDownload(downloadInfo);
        }
    }

    @Override
    public void onPayFailed(int gameBaseId) {
        // ignore
    }

    @Override
    public void onSelect(int type) {
        // ignore
    }

    @Override
    public void refresh() {
        // ignore
    }

    /**
     * Every type is claimed: the click is reported with the id when known, and the share menu
     * opens.
     */
    @Override
    public boolean canHandle(int type) {
        if (gameDetailInfo != null) {
            ReportHelper.getInstance(getApplicationContext()).setGaData("1100106").setModule("track-dl")
                    .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
        }
        showShareMenu();
        return true;
    }

    /**
     * Walks the batch and only records what changed; the refresh, local patch and comment reload
     * run once after the loop. Any failure is logged and the batch is dropped.
     */
    @Subscribe
    public void onEventRefresh(ArrayList<JavaScriptParams.NotifyInfo> notifyInfos) {
        try {
            if (gameDetailInfo == null || isFinishing()) {
                return;
            }
            boolean needRefreshGame = false;
            boolean isBooked = false;
            boolean needCommented = false;
            boolean isPurchased = false;
            for (JavaScriptParams.NotifyInfo notifyInfo : notifyInfos) {
                if (notifyInfo == null) {
                    continue;
                }
                // Key 1 entries whose messages contain this game's id mark it booked. Once true,
                // later key-1 entries are skipped.
                if (notifyInfo.key == 1 && !isBooked) {
                    List<String> messages = notifyInfo.messages;
                    isBooked = !ListUtils.isListEmpty(messages)
                            && messages.contains(String.valueOf(gameDetailInfo.gameBaseId));
                } else if (notifyInfo.key == 100) {
                    // Key 100, posted by onResumed after a login, outweighs everything: it forces
                    // a full refresh and a comment reload and stops reading the batch.
                    needRefreshGame = true;
                    needCommented = true;
                    break;
                } else if (notifyInfo.key == 6 && !needCommented) {
                    // Key 6 entries about other games are skipped. For this game, a selected entry
                    // from a level-3-or-higher account switches the bar off its default layout at
                    // once; anything else reloads the commented list.
                    if (ListUtils.isListEmpty(notifyInfo.messages)
                            || !notifyInfo.messages.contains(String.valueOf(gameDetailInfo.gameBaseId))) {
                        continue;
                    }
                    if (notifyInfo.selected && BiliAccount
                            .getInstance(getApplicationContext()).getLevel() >= 3) {
                        useDefaultLayout = false;
                        updateBottomBar();
                    } else {
                        needCommented = true;
                    }
                } else if (notifyInfo.key == 7 && !isPurchased) {
                    // Key 7 entries whose messages contain this game's id mark it purchased.
                    isPurchased = !ListUtils.isListEmpty(notifyInfo.messages)
                            && notifyInfo.messages.contains(String.valueOf(gameDetailInfo.gameBaseId));
                } else if (notifyInfo.key == 8) {
                    // A selected key-8 entry with state 1 for a game not yet followed is applied
                    // locally with the follower count plus one. Any other key-8 entry for this
                    // game forces a server refresh and clears followChanged.
                    if (ListUtils.isListEmpty(notifyInfo.messages)
                            || !notifyInfo.messages.contains(String.valueOf(gameDetailInfo.gameBaseId))) {
                        continue;
                    }
                    if (notifyInfo.selected && notifyInfo.state == 1
                            && !gameDetailInfo.followed) {
                        gameDetailInfo.followed = true;
                        gameDetailInfo.followNum += 1;
                        updateFollowState(gameDetailInfo);
                    } else {
                        followChanged = false;
                        needRefreshGame = true;
                    }
                }
            }
            // A refresh without a counter never shows the network error on failure. Without a
            // refresh, a booking or purchase is patched in place, and a booking also adds one to
            // the booking count.
            if (needRefreshGame) {
                loadGameDetailInfo(null);
            } else {
                if (isBooked && !gameDetailInfo.booked) {
                    gameDetailInfo.booked = true;
                    gameDetailInfo.bookNum += 1;
                    updateBottomBar();
                } else if (isPurchased && !gameDetailInfo.purchased) {
                    gameDetailInfo.purchased = true;
                    updateBottomBar();
                    updateDownload(downloadInfo);
                }
            }
            if (needCommented) {
                loadCommentedGames();
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("GameDetailActivity", "", e);
        }
    }

    /*****************
     * Tab switch ******************
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    /**
     * Every tab switch runs inside this lock, so two switches cannot interleave their transactions
     * and the currentTab updates.
     */
    private final Object tabLock = new Object();
    /**
     * -1 until the first switch. Reporting, saved state and the tab reselect and section logic all
     * read it as the key of the shown fragment.
     */
    private int currentTab = -1;

    /**
     * first is true only from updateTabs. It removes every other fragment from the previous tab
     * row; a user switch instead hides the current fragment and reports its end. The target is
     * then found by tag or created, added if needed, and shown in one commitAllowingStateLoss
     * transaction.
     */
    public void switchFragmentByPosition(int tab, boolean first) {
        try {
            synchronized (tabLock) {
                FragmentManager fm = getSupportFragmentManager();
                // Re-selecting the shown tab is a no-op, so repeated calls do not stack
                // transactions or reports.
                if (tab == currentTab) {
                    return;
                }
                FragmentTransaction tx = fm.beginTransaction();
                /**
                 * 1. 如果tab是首次加载，就使用remove操作，删除掉其他所有的fragment
                 * 2. 如果tag不是首次加载，执行hide，使用currentTab对应的fragment
                 * 3. 之后根据当前tab从fm中获取tag对应的fragment，如果不为空，直接show， 4.
                 * 如果为空，去数据中查找并且创建fragment，注意tag表示这是第几个tab，上面的findFragmentByTag方法另一层语义就是获取当前tab对应的fragment
                 */
                if (first) {
                    if (tabKeys != null) {
                        for (int i = 0, size = tabKeys.size(); i < size; ++i) {
                            if (tabKeys.get(i) != tab) {
                                // tabKeys still holds the previous tab row here, because
                                // updateTabs assigns the new list only after this call, so
                                // fragments of tabs that have disappeared are removed too.
                                Fragment old = fm.findFragmentByTag(getFragmentTag(tabKeys.get(i)));
                                if (old != null && old.isAdded()) {
                                    tx.remove(old);
                                }
                            }
                        }
                    }
                } else {
                    if (currentTab != -1) {
                        Fragment currentFragment = fm.findFragmentByTag(getFragmentTag(currentTab));
                        if (currentFragment != null && !currentFragment.isDetached()) {
                            tx.hide(currentFragment);
                            // The outgoing fragment is notified through onLoadError and its page
                            // end is reported. Fragments that are not SafeFragment get the page
                            // stop reported directly, but only for the topic tab.
                            if (currentFragment instanceof PageStateListener) {
                                ((PageStateListener) currentFragment).onLoadError();
                            }
                            if (currentFragment instanceof SafeFragment) {
                                ReportHelper.getInstance(this).setPage("detailTag" + currentTab, new String[]{
                                        String.valueOf(gameId)
                                }, true);
                                ((SafeFragment) currentFragment).reportEnd("detailTag" + currentTab);
                            } else if (currentTab == 4) {
                                ReportHelper.getInstance(this).setPage("detailTag" + currentTab, new String[]{
                                        String.valueOf(gameId)
                                }, true);
                                ReportHelper.getInstance(this).onPageStop("detailTag" + currentTab);
                            }
                        }
                    }
                }
                String tag = getFragmentTag(tab);
                Fragment next = fm.findFragmentByTag(tag);
                if (next == null) {
                    next = createFragment(tab);
                }
                // When no fragment can be made, for example when the router returns no page for
                // key 4, currentTab is left unchanged and the transaction is never committed.
                if (next != null) {
                    if (!next.isAdded()) {
                        tx.add(R.id.fl_fragment, next, tag);
                    }
                    // currentTab changes before reporting, so reportTabEnter and the page names
                    // below use the new key.
                    currentTab = tab;
                    if (!first) {
                        reportTabEnter();
                    }
                    tx.show(next).commitAllowingStateLoss();
                    // The incoming fragment gets onLoadStart only when it is already added and
                    // resumed; a fragment added by this transaction is not resumed yet.
                    if (next instanceof PageStateListener) {
                        if (next.isAdded() && next.isResumed()) {
                            ((PageStateListener) next).onLoadStart();
                        }
                    }
                    if (next instanceof SafeFragment) {
                        ReportHelper.getInstance(this).setPage("detailTag" + currentTab, new String[]{
                                String.valueOf(gameId)
                        }, true);
                        ((SafeFragment) next).reportStart("detailTag" + currentTab);
                    } else if (tab == 4) {
                        ReportHelper.getInstance(this).setPage("detailTag" + currentTab, new String[]{
                                String.valueOf(gameId)
                        }, true);
                        ReportHelper.getInstance(this).onPageStart("detailTag" + currentTab);
                    }
                    // Gives the topic tab its collapsed-header offset on first show; other keys
                    // fall through updateFragmentLayout untouched.
                    updateFragmentLayout(next);
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.logError(this, "switchFragmentByPosition", e);
        }
    }

    /**
     * Keys, not tab positions, form the tag, so a fragment keeps its tag when optional tabs change
     * their order.
     */
    public String getFragmentTag(int tab) {
        return "tag_fragment_" + tab;
    }

    /**
     * Reports entry to the current key only for keys 0 to 4. Keys 1 and 4 also add an exposure
     * record, so gameDetailInfo must already be loaded, as it is after updateTabs.
     */
    private void reportTabEnter() {
        String reportCode = "";
        switch (currentTab) {
            case 0:
                reportCode = "1100902";
                break;
            case 1:
                reportCode = "1101001";
                ReportHelper.getInstance(this).addExposure("game-comment",
                        "0", String.valueOf(gameDetailInfo.gameBaseId),
                        getString(R.string.biligame_tab_comment), "", "", "");
                break;
            case 2:
                reportCode = "1101002";
                break;
            case 3:
                reportCode = "1101003";
                break;
            case 4:
                reportCode = "1101004";
                ReportHelper.getInstance(this).addExposure("game-topic", "0",
                        String.valueOf(gameDetailInfo.gameBaseId),
                        getString(R.string.biligame_tab_game_detail_topic),
                        "", "", "");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(reportCode)) {
            ReportHelper.getInstance(this).setGaData(reportCode).setModule("track-enter")
                    .setValue(String.valueOf(gameId)).reportClick();
        }
    }

    /**
     * Each Bindable fragment gets its own GameDetailData wrapping the same info and content
     * objects. Fragments that do not implement Bindable are left alone.
     */
    private void notifyFragments() {
        if (gameDetailInfo == null || gameDetailContent == null) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!ListUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                GameDetailData gameDetailData = new GameDetailData(gameDetailInfo,
                        gameDetailContent);
                if (fragment instanceof Bindable) {
                    ((Bindable) fragment).bind(gameDetailData);
                }
            }
        }
    }

    private Fragment createFragment(int tab) {
        Fragment result;
        switch (tab) {
            // Key 0 tells the detail fragment whether sourceType is "adPut", ignoring case. Keys
            // 0, 1 and 3 capture the data held at creation; key 2 needs only the game id.
            case 0:
                // 默认tab
                result = GameDetailFragment
                        .newInstance(new GameDetailData(gameDetailInfo, gameDetailContent),
                                "adPut".equalsIgnoreCase(sourceType));
                break;
            case 1:
                result = DetailCommentFragment
                        .newInstance(new GameDetailData(
                                gameDetailInfo, gameDetailContent), useDefaultLayout);
                break;
            case 2:
                result = GameStrategyFragment.newInstance(gameId);
                break;
            case 3:
                result = GameDetailFragment2.newInstance(gameDetailInfo);
                break;
            // The topic tab comes from the router rather than a constructor. The returned
            // PageHost's fragment is added under key 4, and null yields no fragment.
            case 4: {
                PageHost pageHost = (PageHost) Router.getGlobal().withContext(this)
                        .withExtra("name", getDisplayTitle(gameDetailInfo))
                        .withExtra("tab_from", "game")
                        .open("bilibili://following/topic_detail");
                result = pageHost != null ? pageHost.getFragment() : null;
                break;
            }
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Prefers the topic name and has a fixed title for game id 49. Otherwise it returns the title,
     * with "" for null info or a null title.
     */
    public static String getDisplayTitle(GameDetailInfo info) {
        if (info == null) {
            return "";
        } else if (!TextUtils.isEmpty(info.topicName)) {
            return info.topicName;
        } else if (info.gameBaseId == 49) {
            return "FGO";
        } else {
            return info.title == null ? "" : info.title;
        }
    }

    /**
     * Unknown keys give an empty title, which only the five keys built by updateTabs avoid.
     */
    private CharSequence getTabTitle(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = getString(R.string.biligame_tab_detail);
                break;
            case 1:
                result = getString(R.string.biligame_tab_comment);
                break;
            case 2:
                result = getString(R.string.biligame_tab_strategy);
                break;
            case 3:
                result = getString(R.string.biligame_tab_relative);
                break;
            case 4:
                result = getString(R.string.biligame_tab_game_detail_topic);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        // Any user tab change after the first collapses the app bar at once, so the new tab starts
        // under the collapsed header.
        if (currentTab != -1) {
            appBar.setExpanded(false, false);
        }
        if (!(tab.getTag() instanceof Integer)) {
            return;
        }
        int key = (Integer) tab.getTag();
        // The topic page is reloaded before it is shown again if it was added before.
        if (key == 4) {
            Fragment page = getSupportFragmentManager().findFragmentByTag(getFragmentTag(key));
            if (page instanceof PageHost) {
                if (page.isAdded()) {
                    ((PageHost) page).reload();
                }
            }
        }
        switchFragmentByPosition(key, false);
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {
    }

    /**
     * A second tap on the shown tab calls onLoadFinish for a resumed PageStateListener, and
     * otherwise reloads a PageHost.
     */
    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
        if (currentTab != -1) {
            appBar.setExpanded(false, false);
        }
        Fragment current = getSupportFragmentManager().findFragmentByTag(getFragmentTag(currentTab));
        if (current instanceof PageStateListener && current.isAdded() && current.isResumed()) {
            ((PageStateListener) current).onLoadFinish();
        } else if (current instanceof PageHost) {
            ((PageHost) current).reload();
        }
    }

    // tab keys: 0 详情; 1 评论; 2 攻略(可选); 3 相关(可选); 4 话题(可选)

    private int initialTab = -1;
    /**
     * The key order of the current tab row, e.g. [0, 1, 4, 2]. Positions in the tab layout are
     * indexes into this list.
     */
    private List<Integer> tabKeys;

    /**
     * Keys are ordered 0, 1, then 4, 2 and 3 as the info enables them. For example, topic and
     * related enabled gives [0, 1, 4, 3], so the related tab sits at position 3.
     */
    private void updateTabs(@NonNull final GameDetailInfo detailInfo) {
        List<Integer> list = new ArrayList<>(4);
        list.add(0);
        list.add(1);
        if (detailInfo.showTopic) {
            list.add(4);
        }
        if (detailInfo.showStrategy) {
            list.add(2);
        }
        if (detailInfo.showGeneral) {
            list.add(3);
        }
        // An unchanged row is not rebuilt; only the count on the comment tab is refreshed, so the
        // user's tab and fragments stay as they are.
        if (list.equals(tabKeys)) {
            CustomTabLayout.Tab commentTab = tabLayout.getTabAt(list.indexOf(1));
            if (commentTab != null && commentTab.getCustomView() != null) {
                TextView commentCount = (TextView) commentTab.getCustomView().findViewById(R.id.tv_tab_count);
                commentCount.setText(gameDetailInfo.commentCount > 0
                        ? ListUtils.formatCount(this, gameDetailInfo.commentCount) : "");
            }
            return;
        }
        // On the first build the requested initial tab is used if the row contains it; later
        // builds keep currentTab if it survived. Otherwise key 0 is used. For example, initial tab
        // 2 without strategy falls back to 0.
        int selected = 0;
        if (ListUtils.isListEmpty(tabKeys) && useInitialTab) {
            selected = list.contains(initialTab) ? initialTab : selected;
            useInitialTab = false;
        } else {
            selected = list.contains(currentTab) ? currentTab : selected;
        }
        tabLayout.removeAllTabs();
        // The listener is detached during the rebuild so that adding and selecting tabs does not
        // run onTabSelected. The single switch below then does the work with first set to true.
        tabLayout.removeOnTabSelectedListener(this);
        for (int key : list) {
            CustomTabLayout.Tab tab = tabLayout.newTab();
            // Only the comment tab uses a custom view, holding the title and the comment count,
            // and it copies the layout's text colours so it matches the other tabs.
            if (key == 1) {
                tab.setCustomView(R.layout.biligame_tab_item_comment);
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = (TextView) customView.findViewById(R.id.tv_tab_title);
                    tabText.setText(getTabTitle(key));
                    TextView commentCount = (TextView) customView.findViewById(R.id.tv_tab_count);
                    commentCount.setText(gameDetailInfo.commentCount > 0
                            ? ListUtils.formatCount(this, gameDetailInfo.commentCount) : "");
                    tabText.setTextColor(tabLayout.getTabTextColors());
                }
            } else {
                tab.setText(getTabTitle(key));
            }
            tab.setTag(key);
            tabLayout.addTab(tab);
        }
        int tabPos = list.indexOf(selected);
        CustomTabLayout.Tab selectTab = tabLayout.getTabAt(tabPos);
        if (selectTab != null && !selectTab.isSelected()) {
            selectTab.select();
        }
        switchFragmentByPosition(selected, true);
        // Assigned after the switch, which still needs the previous list to remove stale
        // fragments.
        tabKeys = list;
        tabLayout.addOnTabSelectedListener(this);
    }

    // action: 0 分享, 1 评论, 2 预约, 3 下载, 4 购买, 5 H5游戏
    @Override
    public void onActionClick(int action) {
        try {
            // Actions are ignored until detail info exists; any failure inside is logged rather
            // than thrown. Actions 2 and 4 send logged-out users to login with request code 100
            // first.
            if (gameDetailInfo == null) {
                return;
            }
            if (action == 0) {
                ReportHelper.getInstance(getApplicationContext()).setGaData("1100901").setModule("track-dl")
                        .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                showShareMenu();
            } else if (action == 1) {
                ReportHelper.getInstance(getApplicationContext()).setGaData("1100502").setModule("track-comment")
                        .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                showComment(this, "");
            } else if (action == 2) {
                if (!BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
                    GameNavigator.openLogin(this, 100);
                } else if (!TextUtils.isEmpty(gameDetailInfo.androidBookLink)) {
                    String androidBookLink = gameDetailInfo.androidBookLink;
                    // A booking link without a "source" query parameter gets sourceParam appended
                    // as source; a link that already carries one, or a link that cannot be parsed,
                    // is used unchanged.
                    if (!TextUtils.isEmpty(sourceParam)) {
                        try {
                            Uri uri = Uri.parse(androidBookLink);
                            if (TextUtils.isEmpty(uri.getQueryParameter("source"))) {
                                androidBookLink = uri.buildUpon()
                                        .appendQueryParameter("source", sourceParam).toString();
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                    GameNavigator.openRawUri(this, androidBookLink);
                } else {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100102").setModule("track-dl")
                            .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                    // Without a booking link, booking goes through the captcha dialog, which is
                    // given the current booked state and the source parameter.
                    new CaptchaDialogHolder(this,
                            gameDetailInfo.gameBaseId,
                            this,
                            gameDetailInfo.booked,
                            sourceParam).show();
                }
            } else if (action == 3) {
                // A tap while the main button shows the update text is reported with a separate
                // code; both paths then hand the click to the download manager.
                if (bottomBar != null && TextUtils.equals(bottomBar.getMainButtonText(),
                        getString(R.string.game_status_text_update))) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100107").setModule("track-dl")
                            .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                } else {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100103").setModule("track-dl")
                            .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                }
                GameDownloadManager.getInstance(this)
                        .handleClickDownload(this, gameDetailInfo);
            } else if (action == 4) {
                if (!BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
                    GameNavigator.openLogin(this, 100);
                } else {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100104").setModule("track-dl")
                            .setValue(String.valueOf(gameDetailInfo.gameBaseId)).reportClick();
                    PayDialog dialog = new PayDialog(this, gameDetailInfo);
                    dialog.setPayCallback(this);
                    dialog.show();
                }
            } else if (action == 5) {
                // Action 5 opens the H5 game link.
                GameNavigator.openUri(this, gameDetailInfo.h5GameLink);
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("GameDetailActivity", "onAction", e);
        }
    }

    @Override
    public void openSection(int section) {
        // Selecting the tab runs onTabSelected, so the switch, collapsing and reporting match a
        // user tap. A key that is already shown, or not in the row, does nothing.
        if (section != currentTab && tabKeys != null) {
            int pos = tabKeys.indexOf(section);
            if (pos >= 0) {
                CustomTabLayout.Tab toTab = tabLayout.getTabAt(pos);
                if (toTab != null) {
                    toTab.select();
                }
            }
        }
    }

    /*********
     * 网络操作****************
     */
    private GameDetailApiService getDetailApiService() {
        // Created on first use and reused for every request on this page.
        if (detailApiService == null) {
            detailApiService = ApiServiceFactory.createService(GameDetailApiService.class);
        }
        return detailApiService;
    }


    /**
     * Logged-out users go to login. An unfollow first asks for confirmation; confirming re-enters
     * with false, which sends status 2 because the game is still followed. A new follow sends
     * status 1. Without a network, only a toast is shown.
     */
    private void onFollowClick(final boolean cancelFollow) {
        if (gameDetailInfo == null) {
            return;
        }
        if (!BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            GameNavigator.openLogin(this, 100);
        } else if (cancelFollow) {
            GameDialogHelper.showTwoButtonDialogByRes(this,
                    R.string.biligame_dialog_content_unfollow_game,
                    R.string.biligame_dialog_left_unfollow_game,
                    R.string.biligame_dialog_right_unfollow_game,
                    null,
                    view -> onFollowClick(false));
        } else if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(getApplicationContext(), R.string.biligame_network_none);
        } else {
            // follow
            final int followNum = gameDetailInfo.followed ? 2 : 1;
            // The call is placed in slot 0 of this activity's request holder, which onDestroyed
            // releases.
            GiftInfosCall<BiligameApiResponse<JSONObject>> call = getApiService()
                    .modifyFollowGameStatus(gameId, followNum);
            RequestHolderManager.getHolder(this).replaceTask(0, call).enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {

                @Override
                public void onFailure(Throwable t) {
                    // HTTP failures show the network toast; other failures show the follow-failed
                    // toast.
                    if (t instanceof HttpException) {
                        ToastHelper.showShort(getApplicationContext(), R.string.biligame_network_exception);
                    } else {
                        ToastHelper.showShort(getApplicationContext(), R.string.biligame_follow_game_fail);
                    }
                }

                @Override
                public void onSuccess(BiligameApiResponse<JSONObject> response) {
                    // -909: 已关注
                    if (response != null
                            && (response.isSuccess() || response.code == -909)) {
                        // A success or code -909 flips the local follow state. A follow adds one
                        // follower and toasts; an unfollow subtracts one but never goes below 0.
                        gameDetailInfo.followed = !gameDetailInfo.followed;
                        if (gameDetailInfo.followed) {
                            gameDetailInfo.followNum += 1;
                            ToastHelper.showShort(getApplicationContext(), R.string.biligame_toast_follow_success);
                        } else {
                            if (gameDetailInfo.followNum > 0) {
                                gameDetailInfo.followNum -= 1;
                            }
                        }
                        updateFollowState(gameDetailInfo);
                        followChanged = true;

                    } else {
                        ToastHelper.showShort(getApplicationContext(), R.string.biligame_follow_game_fail);
                    }
                }

            });
            // Runs right after enqueueing, before the response, so the module and code are chosen
            // from the state being changed: a followed game reports the unfollow pair.
            ReportHelper.getInstance(this).setModule(gameDetailInfo.followed
                    ? "track-detail-unfollow"
                    : "track-detail-follow")
                    .setGaData(gameDetailInfo.followed
                            ? "1100403"
                            : "1100402")
                    .setValue(String.valueOf(gameId)).reportClick();


        }
    }

    /**
     * 反复load区域
     */
    private void loadGameDetailInfo(final AtomicInteger counter) {
        // Cache is read only while no detail info is held, so refreshes go straight to the
        // network. The counter is shared with loadGameContent, and a null counter means failures
        // stay silent.
        GiftInfosCall<BiligameApiResponse<GameDetailInfo>> query = getDetailApiService()
                .getGameDetailInfo(gameId);
        query.setCacheReadable(gameDetailInfo == null);
        addDisposable(query).enqueue(
                new GameListCallback<GameDetailInfo>() {

                    @Override
                    public void onSuccess(@NonNull GameDetailInfo data) {
                        GameDetailActivity.this.onDetailLoaded(data, gameDetailContent);
                        ReportHelper.getInstance(GameDetailActivity.this).endPerformance("ApiTime",
                                GameDetailActivity.class.getName());
                        // Only a network result starts the lead-flow step; a cached result renders
                        // the page without it.
                        loadLeadFlow(data);
                    }

                    @Override
                    public void onCacheSuccess(@NonNull GameDetailInfo data) {
                        GameDetailActivity.this.onDetailLoaded(data, gameDetailContent);
                        ReportHelper.getInstance(GameDetailActivity.this).endPerformance("ApiTime",
                                GameDetailActivity.class.getName());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ReportHelper.getInstance(GameDetailActivity.this).endPerformance("ApiTime",
                                GameDetailActivity.class.getName());
                        // Code -703 sets notFound, which stops onLoadFailed from showing the
                        // network error, and shows the offline dialog, which closes the activity
                        // when dismissed. Other failures count toward the shared failure
                        // threshold.
                        if (t instanceof BiliApiException
                                && ((BiliApiException) t).mCode == -703) {
                            notFound = true;
                            GameOfflineDialog dialog = new GameOfflineDialog(
                                    GameDetailActivity.this);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        GameDetailActivity.this.finish();
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                            });
                        } else {
                            onLoadFailed(counter);
                        }
                    }

                    @Override
                    public void onHandlerError(Throwable t) {

                    }

                });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showLoadingTip();
        // A retry starts a fresh pair of loads with a new counter, so earlier failures do not
        // count.
        loadAll();
    }

    private boolean notFound;

    /**
     * Detail info and content share one counter so the error page appears only when both fail. The
     * commented-games check runs alongside and does not count. The API timer is begun here and
     * ended by the detail callbacks.
     */
    private void loadAll() {
        AtomicInteger counter = new AtomicInteger();
        loadGameDetailInfo(counter);
        loadGameContent(counter);
        loadCommentedGames();
        ReportHelper.getInstance(this).beginPerformance("ApiTime", GameDetailActivity.class.getName());
    }

    /**
     * With a fresh counter, the first failure raises it to 1 and returns; the second raises it to
     * 2, and the network error shows if either half is still missing. A success never raises it,
     * so one success and one failure show no error.
     */
    private void onLoadFailed(AtomicInteger counter) {
        if (counter == null) {
            return;
        }
        if (notFound) {
            return;
        }
        if (counter.incrementAndGet() < 2) {
            return;
        }
        if (gameDetailInfo == null || gameDetailContent == null) {
            showNetworkError();
        }
    }

    private void onBackClick() {
        // Back from the share or topic sources ("fromShare" or "topic", ignoring case) opens the
        // game center before finishing; other sources use normal back handling, which also
        // broadcasts a follow change.
        if ("fromShare".equalsIgnoreCase(sourceType) || "topic".equalsIgnoreCase(sourceType)) {
            try {
                GameNavigator.openGameCenter(this);
                GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
            } catch (Throwable e) {
                // ignore
            }
            finish();
        } else {
            onBackPressed();
        }
    }

    private void loadGameContent(final AtomicInteger counter) {
        GiftInfosCall<BiligameApiResponse<GameDetailContent>> query = getDetailApiService()
                .getGameDetailContent(gameId);
        // As with detail info, cache is read only for the first load.
        query.setCacheReadable(gameDetailContent == null);
        addDisposable(query).enqueue(
                new BiliGameCallback<BiligameApiResponse<GameDetailContent>>() {

                    @Override
                    public void handleSuccess(
                            BiligameApiResponse<GameDetailContent> response) {
                        try {
                            if (response != null && response.isSuccess() && response.data != null) {
                                // The response timestamp is copied onto the content as its server
                                // time before rendering.
                                response.data.serverTime = response.ts;
                                onDetailLoaded(gameDetailInfo, response.data);
                            } else {
                                onLoadFailed(counter);
                            }
                        } catch (Throwable e) {
                            ExceptionLogger
                                    .logError("requestDetailContent onSuccess", e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            onLoadFailed(counter);
                        } catch (Throwable tr) {
                            ExceptionLogger
                                    .logError("requestDetailContent onError", tr);
                        }
                    }

                    @Override
                    public void handleCache(
                            BiligameApiResponse<GameDetailContent> t) {
                        try {
                            // A valid cached response renders like a network one, while an invalid
                            // cache is ignored without counting as a failure.
                            if (t != null && t.isSuccess() && t.data != null) {
                                t.data.serverTime = t.ts;
                                onDetailLoaded(gameDetailInfo, t.data);
                            }
                        } catch (Throwable e) {
                            ExceptionLogger
                                    .logError("requestDetailContent onCache", e);
                        }
                    }
                });
    }

    /**
     * Runs only for logged-in accounts of level 3 or higher. It sets useDefaultLayout from whether
     * the server's commented list contains this game, and rebinds the bar only when the value may
     * have changed.
     */
    private void loadCommentedGames() {
        final BiliAccount account = BiliAccount.getInstance(getApplicationContext());
        if (!account.isLoggedIn() || account.getLevel() < 3) {
            return;
        }
        addDisposable(getDetailApiService().getCommentedGameIdList())
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<List<String>>>() {
            @Override
            public void onSuccess(BiligameApiResponse<List<String>> response) {
                if (response == null || !response.isSuccess()) {
                    return;
                }
                if (!ListUtils.isListEmpty(response.data)
                        && response.data.contains(String.valueOf(gameId))) {
                    // 已评论
                    if (!useDefaultLayout) {
                        useDefaultLayout = true;
                        updateBottomBar();
                    }
                } else {
                    useDefaultLayout = false;
                    updateBottomBar();
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Entry point for callers holding a plain Activity. It only acts on a GameDetailActivity that
     * is not finishing and swallows any failure.
     */
    public static void showComment(Activity activity, String title) {
        try {
            if (activity instanceof GameDetailActivity && !activity.isFinishing()) {
                ((GameDetailActivity) activity).showCommentDialog(title);
            }
        } catch (Throwable e) {
            // ignore
        }

    }

    /**
     * An empty title marks a direct tap on comment. It also requires level 3 or higher and a bound
     * phone; a phone status of 0 opens the bind-phone dialog instead.
     */
    private void showCommentDialog(String title) {
        if (TextUtils.isEmpty(title)) {
            // title为空是直接点击评论
            AccountInfo accountInfo = BiliAccount.getInstance(this).getAccountInfo2();
            if (accountInfo == null || accountInfo.getLevel() < 3) {
                return;
            }
            if (accountInfo.getTelStatus() == 0) {
                BindPhoneDialog dialog = new BindPhoneDialog(this);
                dialog.show();
                return;
            }
        }
        // A positive forbid count from loadForbidState blocks the editor and shows the remaining
        // days.
        if (forbidRemainingDays > 0) {
            CommentForbidToast.showForbidToast(getApplicationContext(), forbidRemainingDays);
        } else {
            GameNavigator.openCommentAdd(this, String.valueOf(gameId), title);
        }
    }

    /**
     * Starts at NONE, moves to LOADING while the config request runs, and ends at ONLY_BOOK or
     * ONLY_DIALOG when the server asks for a prompt; otherwise it stays at LOADING with
     * leadFlowDone set.
     */
    private int leadFlowState = NONE;
    private static final int NONE = -1;// 不弹
    private static final int ONLY_BOOK = 1;// trigger, 预约优先
    private static final int ONLY_DIALOG = 2;// 轻弹

    /**
     * Without a source bundle, lead flow is skipped and the official dialog is tried. Otherwise
     * the config is requested once, and any failure, empty data or a result with neither flag set
     * also ends in the official dialog.
     */
    private void loadLeadFlow(GameDetailInfo info) {
        if (sourceFrom == -1) {
            leadFlowDone = true;
            showOfficialDialogue();
            return;
        }
        if (leadFlowState == NONE) {
            leadFlowState = LOADING;
            final GiftInfosCall<BiligameApiResponse<HashMap<String, Integer>>> query;
            int gameType = ReportHelper.getInstance(this).getGameType();
            query = getDetailApiService()
                    .getLeadFlowConfig(info.gameBaseId, gameType);
            addDisposable(query).enqueue(new ResultCallback<BiligameApiResponse<HashMap<String, Integer>>>() {
                        @Override
                        public void onFailure(Throwable t) {
                            leadFlowDone = true;
                            showOfficialDialogue();
                        }

                        @Override
                        public void onSuccess(BiligameApiResponse<HashMap<String, Integer>> response) {
                            if (response == null || !response.isSuccess() || response.data == null
                                    || response.data.isEmpty()) {
                                leadFlowDone = true;
                                showOfficialDialogue();
                            } else {
                                Integer significant = response.data.get("is_dialogue");
                                Integer dialog = response.data.get("is_trigger");
                                // An "is_trigger" value of 1 acts at once through
                                // handleBookingAction and then tries the official dialog.
                                // Otherwise an "is_dialogue" value of 1 leads to the confirm
                                // dialog.
                                if (dialog != null && dialog == 1) {
                                    leadFlowState = ONLY_BOOK;
                                    showBookingDialog();
                                    showOfficialDialogue();
                                } else if (significant != null && significant == 1) {
                                    leadFlowState = ONLY_DIALOG;
                                    showBookingDialog();
                                } else {
                                    leadFlowDone = true;
                                    showOfficialDialogue();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Finished flows, missing info or no download state fall straight through to the official
     * dialog. Any failure marks the flow done so it is never retried.
     */
    private void showBookingDialog() {
        try {
            if (leadFlowDone || gameDetailInfo == null || downloadInfo == null) {
                showOfficialDialogue();
                return;
            }
            boolean canShowDialog = false;
            // Downloadable games wait for onDownloadRemoved to set downloadFinished and call this
            // again; until then only the official dialog is tried.
            if (!downloadFinished && GameStatusUtils.isDownloadableSource(gameDetailInfo)) {
                showOfficialDialogue();
                return;
            }
            if (leadFlowState == ONLY_BOOK) {
                handleBookingAction(gameDetailInfo);
                leadFlowDone = true;
            } else if (leadFlowState == ONLY_DIALOG) {
                String action = null;
                final String buttonText;
                // In dialog mode the button becomes "book" for an active game without a booking
                // link that the logged-in user has not booked. Otherwise, for downloadable games,
                // it becomes "update" (status 9 with the update button text) or "download" (status
                // 1 with a button starting with the download text).
                if (GameStatusUtils.isActiveWithoutBookLink(gameDetailInfo) && !gameDetailInfo.booked
                        && BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
                    action = getString(R.string.biligame_book);
                    canShowDialog = true;
                } else if (bottomBar != null && GameStatusUtils.isDownloadableSource(gameDetailInfo)
                        && downloadInfo != null) {
                    // With the game center switch on, the flow ends without any prompt or official
                    // dialog.
                    if (GameSwitchManager.isGameCenterEnabled()) {
                        leadFlowDone = true;
                        return;
                    }
                    CharSequence buttonTextCharSequence = bottomBar.getMainButtonText();
                    if (buttonTextCharSequence != null) {
                        if (downloadInfo.status == 9
                                && TextUtils.equals(buttonTextCharSequence,
                                getString(R.string.game_status_text_update))) {
                            action = getString(R.string.game_status_text_update);
                            canShowDialog = true;
                        } else if (downloadInfo.status == 1
                                && buttonTextCharSequence.toString()
                                .startsWith(getString(R.string.biligame_download_text))) {
                            action = getString(R.string.biligame_download_text);
                            canShowDialog = true;
                        }
                    }
                }
                buttonText = action;
                if (canShowDialog && !TextUtils.isEmpty(buttonText)) {
                    LeadFlowDialog dialog = new LeadFlowDialog(this,
                            GameStatusUtils.getDisplayTitle(gameDetailInfo), buttonText);
                    // Confirm runs the same action the bar would and reports by button text: book,
                    // update, or download.
                    dialog.setConfirmListener(view -> {
                        handleBookingAction(gameDetailInfo);
                        if (TextUtils.equals(buttonText,
                                getString(R.string.biligame_book))) {
                            ReportHelper.getInstance(getApplicationContext())
                                    .setGaData("1101201").setModule("track-booking-srceen")
                                    .setValue(String.valueOf(gameId)).reportClick();
                        } else if (TextUtils.equals(buttonText,
                                getString(R.string.game_status_text_update))) {
                            ReportHelper.getInstance(getApplicationContext())
                                    .setGaData("1101103").setModule("track-booking-srceen")
                                    .setValue(String.valueOf(gameId)).reportClick();
                        } else {
                            ReportHelper.getInstance(getApplicationContext())
                                    .setGaData("1101101").setModule("track-dl-srceen")
                                    .setValue(String.valueOf(gameId)).reportClick();
                        }
                        reportBookingDialog(dialog.isChecked(), buttonText);
                    });
                    // Close reports book and update under one code and download under another;
                    // both then pass the checkbox state on.
                    dialog.setCloseListener(view -> {
                        if (TextUtils.equals(buttonText,
                                getString(R.string.biligame_book))
                                || TextUtils.equals(buttonText, getString(
                                R.string.game_status_text_update))) {
                            ReportHelper.getInstance(getApplicationContext())
                                    .setGaData("1101202").setModule("track-booking-srceen")
                                    .setValue(String.valueOf(gameId)).reportClick();
                        } else {
                            ReportHelper.getInstance(getApplicationContext())
                                    .setGaData("1101102").setModule("track-dl-srceen")
                                    .setValue(String.valueOf(gameId)).reportClick();
                        }
                        reportBookingDialog(dialog.isChecked(), buttonText);
                    });
                    // The official dialog follows the lead-flow dialog once it is dismissed, so
                    // the two never overlap.
                    dialog.setOnDismissListener(dialog1 -> showOfficialDialogue());
                    dialog.show();
                } else {
                    showOfficialDialogue();
                }
                // Marked done whether or not a dialog was shown, so a later onDownloadRemoved goes
                // straight to the official dialog.
                leadFlowDone = true;
            }
        } catch (Throwable tr) {
            leadFlowDone = true;
        }
    }

    /**
     * Reports the checkbox state with codes chosen by whether the button was "book". A checked box
     * from a logged-in user also asks the server to stop showing the popup, ignoring the result.
     */
    private void reportBookingDialog(boolean checked, String buttonText) {
        ReportHelper.getInstance(getApplicationContext()).setGaData(
                TextUtils.equals(buttonText, getString(R.string.biligame_book))
                        ? (checked ? "1011205" : "1011206")
                        : (checked ? "1011203" : "1011204"))
                .setModule("track-dl-srceen").setValue(String.valueOf(gameId))
                .reportClick();
        if (checked && loggedIn) {
            getDetailApiService().closeLeadFlowPopup(gameId)
                    .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(BiligameApiResponse<JSONObject> response) {

                        }

                        @Override
                        public void onError(Throwable t) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * Mirrors the button choice in showBookingDialog: it opens the booking captcha, or starts a
     * download or update only when the main button text and download status agree. The game center
     * switch blocks the download path.
     */
    private void handleBookingAction(GameDetailInfo detailInfo) {
        if (GameStatusUtils.isActiveWithoutBookLink(detailInfo) && !detailInfo.booked
                && BiliAccount.getInstance(getApplicationContext()).isLoggedIn()) {
            new CaptchaDialogHolder(this,
                    gameDetailInfo.gameBaseId,
                    this,
                    gameDetailInfo.booked,
                    sourceParam).show();
        } else if (bottomBar != null && GameStatusUtils.isDownloadableSource(detailInfo)
                && downloadInfo != null) {
            if (GameSwitchManager.isGameCenterEnabled()) {
                return;
            }
            CharSequence buttonText = bottomBar.getMainButtonText();
            if (buttonText != null) {
                boolean shouldDownload =
                        (downloadInfo.status == 9
                                && TextUtils.equals(buttonText,
                                getString(R.string.game_status_text_update)))
                                || (downloadInfo.status == 1
                                && buttonText.toString()
                                .startsWith(
                                        getString(R.string.biligame_download_text)));
                if (shouldDownload) {
                    GameDownloadManager.getInstance(this)
                            .handleClickDownload(this, gameDetailInfo);
                }
            }
        }
    }

    private String sourceType;
    private String sourceParam;

    /**
     * Opens the share helper with whatever info and content are held, which may be null before
     * loading finishes.
     */
    private void showShareMenu() {
        GameShareHelper helper = new GameShareHelper(this, null);
        helper.share(gameDetailInfo, gameDetailContent);
    }

    /**
     * Asks the server for a list of source values. Failures store 77777, a source in the list
     * stores 99999, and any other source is stored as given, each through setSource.
     */
    private void loadSourceFrom(final int source) {
        GiftInfosCall<BiligameApiResponse<List<String>>> query = getDetailApiService().getLeadFlowSourceFromList();
        addDisposable(query).enqueue(new ResultCallback<BiligameApiResponse<List<String>>>() {
            @Override
            public void onFailure(Throwable t) {
                setSource(77777);
            }

            @Override
            public void onSuccess(BiligameApiResponse<List<String>> response) {
                if (response == null || !response.isSuccess()) {
                    setSource(77777);
                    return;
                }
                if (ListUtils.isListEmpty(response.data)
                        || !response.data.contains(String.valueOf(source))) {
                    setSource(source);
                } else {
                    setSource(99999);
                }
            }
        });
    }

    /**
     * Fires on GameDetailPlaceholder, which this page posts before leaving it. With a source
     * bundle, 0 becomes 77777, and any value isUnsetSource rejects is pushed to ReportHelper and
     * GameConfigHelper.
     */
    @Subscribe
    public void onEventSourceFrom(GameDetailPlaceholder event) {
        try {
            if (sourceFrom != -1) {
                if (sourceFrom == 0) {
                    // sourceFrom == 0 从其他页面打开，但是没有刻意添加来源参数
                    sourceFrom = 77777;
                }
                if (!GameStatusUtils.isUnsetSource(sourceFrom)) {
                    ReportHelper.getInstance(this).setSourceFrom(String.valueOf(sourceFrom));
                    GameConfigHelper.defaultText = String.valueOf(sourceFrom);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Only runs for logged-in users. It resets the count to 0 first, then stores the remaining
     * days only for a response with forbid_state 1 and remaining_days present.
     */
    private void loadForbidState() {
        if (loggedIn) {
            forbidRemainingDays = 0;
            GiftInfosCall<BiligameApiResponse<Map<String, Integer>>> query = getDetailApiService().getForbidState();
            addDisposable(query).enqueue(new ResultCallback<BiligameApiResponse<Map<String, Integer>>>() {

                @Override
                public void onSuccess(BiligameApiResponse<Map<String, Integer>> response) {
                    if (response == null || !response.isSuccess() || response.data == null) {
                        return;
                    }
                    Integer forbidState = response.data.get("forbid_state");
                    if (forbidState == null || !forbidState.equals(1)) {
                        return;
                    }
                    Integer remainingDays = response.data.get("remaining_days");
                    if (remainingDays == null) {
                        return;
                    }
                    forbidRemainingDays = remainingDays;
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }

    /**
     * Only replaces a value that isUnsetSource reports as unset, so whichever value settles first,
     * from loadSourceFrom or onEventSourceFrom, is kept.
     */
    private void setSource(final int source) {
        // 只取第一次
        if (GameStatusUtils.isUnsetSource(sourceFrom)) {
            sourceFrom = source;
        }
    }

    /**
     * Requires a login and loaded info, and is limited to one request per activity by
     * dialogueShown. A follow status of 1 or 2 shows the changed-account dialog.
     */
    private void showOfficialDialogue() {
        if (!loggedIn || dialogueShown) {
            return;
        }
        if (gameDetailInfo != null) {
            dialogueShown = true;
            addDisposable(getDetailApiService().getOfficialAccountDialogue(gameId)).enqueue(new ResultCallback<BiligameApiResponse<OfficialAccountDialogue>>() {

                @Override
                public void onFailure(Throwable t) {

                }

                @Override
                public void onSuccess(BiligameApiResponse<OfficialAccountDialogue> response) {
                    if (response != null && response.isSuccess() && response.data != null) {
                        if (response.data.followStatus == 1 || response.data.followStatus == 2) {
                            final long userId = response.data.getUserId();
                            OfficialAccountChangedDialog dialog = new OfficialAccountChangedDialog(
                                    GameDetailActivity.this,
                                    response.data,
                                    GameStatusUtils.getDisplayTitle(gameDetailInfo));
                            // Confirm follows the official account with the fixed arguments 1 and
                            // 142. Success posts a key-5 notice with the user id; a rejected
                            // request shows the error toast for its code.
                            dialog.setConfirmListener(view -> addDisposable(ApiServiceFactory.createService(BiligameApiService.class)
                                    .modifyFollowStatus(userId, 1, 142))
                                    .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                                        @Override
                                        public void onFailure(Throwable t) {
                                            ToastHelper.showShort(getApplicationContext(),
                                                    R.string.biligame_follow_fail);
                                        }

                                        @Override
                                        public void onSuccess(BiligameApiResponse<JSONObject> response1) {
                                            if (response1 != null) {
                                                if (response1.isSuccess()) {
                                                    ToastHelper.showShort(getApplicationContext(),
                                                            R.string.biligame_follow_success);
                                                    // 更新js状态
                                                    ArrayList<JavaScriptParams.NotifyInfo> infos = new ArrayList<>();
                                                    infos.add(new JavaScriptParams.NotifyInfo(5, true, String.valueOf(userId)));
                                                    GlobalEventBus.getInstance().post(infos);
                                                } else {
                                                    GameDialogHelper.showFollowErrorToast(GameDetailActivity.this, response1.code);
                                                }

                                            }
                                        }
                                    }));
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    private View guideView;

    /**
     * The guide shows once per install: the preference is written as soon as it is shown, and the
     * stub is inflated only on first need. Any tap hides it.
     */
    private void showGuide() {
        SharedPreferences preferences = XprefManager.getSharedPreferences(this,
                "pref_key_gamecenter");
        boolean guided = preferences.getBoolean("pref_key_game_center_detail_guide", false);
        if (!guided) {
            if (guideView == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.view_stub_guide);
                guideView = stub.inflate();
            }
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(new SafeClickListener() {

                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    v.setVisibility(View.GONE);
                }
            });
            preferences.edit().putBoolean("pref_key_game_center_detail_guide", true)
                    .apply();
        }
    }

    /**
     * A switch change that now enables the detail page closes this activity as onInit does.
     * Otherwise an enabled game center only rebinds the bottom bar.
     */
    @Override
    public void onSwitchChanged(boolean gameCenterEnable, boolean detailPageEnable) {
        if (isFinishing()) {
            return;
        }
        if (detailPageEnable && GameSwitchManager.isDetailPageEnabled()) {
            GameSwitchManager.releaseContext(this);
            finish();
        } else if (gameCenterEnable) {
            updateBottomBar();
        }
    }

    /*****************
     * tips部分start******************
     */
    private AnimatorSet subTitleAnimator;
    /**
     * Null until updateHeader asks whether animators are enabled; startSubTitleScroll does nothing
     * while it is null.
     */
    private Boolean subTitleScrollable;
    /**
     * True once the marquee loop has started, which makes startSubTitleScroll return at once.
     * applyTipsLayout clears it whenever it stops the loop.
     */
    private boolean subTitleAnimStopped = false;

    /**
     * A positive delay cancels any running loop and schedules a start, or, with animators off,
     * ellipsizes the subtitle to the scroll width. A delay of 0 (from subTitleRunnable) starts the
     * loop only when the text runs past the visible width.
     */
    private void startSubTitleScroll(long delay) {
        if (subTitleAnimStopped || subTitleScrollable == null) {
            return;
        }
        // Stops any earlier loop and pending start first, so repeated calls reschedule one start
        // rather than stacking runnables.
        applyTipsLayout();
        try {
            if (subTitleScroll == null || subTitleScroll.getVisibility() != View.VISIBLE) {
                return;
            }
            if (delay > 0) {
                // 延时开始动画
                if (subTitleScrollable != null && subTitleScrollable) {
                    subTitleScroll.postDelayed(subTitleRunnable, delay);
                } else {
                    // text更新
                    if (gameDetailInfo != null && !TextUtils.isEmpty(gameDetailInfo.subTitle)) {
                        // With animators off the text is cut to the container width with a
                        // trailing ellipsis instead of scrolling.
                        CharSequence text = TextUtils.ellipsize(gameDetailInfo.subTitle,
                                subTitleText.getPaint(), subTitleScroll.getMeasuredWidth(),
                                TextUtils.TruncateAt.END);
                        subTitleText.setText(text);
                    }
                }
            } else {
                // 开始动画
                if (!TextUtils.isEmpty(subTitleText.getText())
                        && subTitleText.getRight() > subTitleScroll.getMeasuredWidth()) {
                    int overflowWidth = subTitleText.getRight() - subTitleScroll.getWidth();
                    // The scroll speed is tied to the overflow: 500 px past a 1000 px view runs
                    // 0.5 × 5000 = 2500 ms, while 50 px gives 250 ms and is raised to the 500 ms
                    // floor.
                    long duration = (long) (((float) overflowWidth / (float) subTitleScroll
                            .getWidth()) * 5000);
                    duration = Math.max(duration, 500L);
                    ValueAnimator animator = ValueAnimator.ofInt(0, overflowWidth);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(duration);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            if (value != null) {
                                subTitleScroll.scrollTo(value, 0);
                            }
                        }
                    });
                    // After scrolling, the text fades out and in over 1600 ms. Past the midpoint
                    // it jumps back to the start, so the reset happens while it is invisible.
                    ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0, 1);
                    alphaAnim.setInterpolator(new LinearInterpolator());
                    alphaAnim.setDuration(1600);
                    alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float alpha = (Float) animation.getAnimatedValue();
                            float factor = animation.getAnimatedFraction();
                            if (alpha != null) {
                                // 同步改变alpha和位置
                                if (factor >= 0.5f) {
                                    subTitleScroll.scrollTo(0, 0);
                                }
                                subTitleText.setAlpha(alpha);
                            }
                        }
                    });
                    // Scroll then fade run in sequence, and the end listener restarts the set, so
                    // the loop repeats until applyTipsLayout cancels it. Cancelling returns the
                    // scroll to 0 and alpha to 1.
                    subTitleAnimator = new AnimatorSet();
                    subTitleAnimator.playSequentially(animator, alphaAnim);
                    subTitleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            subTitleScroll.scrollTo(0, 0);
                            subTitleText.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (subTitleAnimator != null) {
                                subTitleAnimator.start();
                            }
                        }
                    });
                    subTitleAnimator.start();
                    subTitleAnimStopped = true;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Posted by startSubTitleScroll with a delay; runs the start branch with delay 0. Removed by
     * applyTipsLayout, so a pending start never outlives a pause.
     */
    private final Runnable subTitleRunnable = new Runnable() {

        @Override
        public void run() {
            startSubTitleScroll(0);
        }
    };

    /**
     * Stops the marquee: cancels each child animator and drops its update listeners, cancels the
     * set and removes its listeners, drops any pending start, restores full alpha and clears the
     * started flag. Called from pause, toolbar restyles, header updates and every new scroll
     * request.
     */
    public void applyTipsLayout() {
        try {
            if (subTitleAnimator != null) {
                ArrayList<Animator> animatorList = subTitleAnimator.getChildAnimations();
                if (animatorList != null) {
                    for (Animator child : animatorList) {
                        if (child != null) {
                            child.cancel();
                            if (child instanceof ValueAnimator) {
                                ((ValueAnimator) child).removeAllUpdateListeners();
                            }
                        }
                    }
                }
                subTitleAnimator.cancel();
                subTitleAnimator.removeAllListeners();
                subTitleAnimator = null;
            }
            if (subTitleScroll != null) {
                subTitleScroll.removeCallbacks(subTitleRunnable);
                subTitleText.setAlpha(1f);
            }
            subTitleAnimStopped = false;
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * From API 26 the platform flag is read directly. Earlier releases read the animator duration
     * scale by reflection, where a scale of 0 or less means disabled. Any failure is treated as
     * disabled.
     */
    private boolean isAnimatorEnabled() {
        boolean enabled = true;
        // 先检查动画开关
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enabled = ValueAnimator.areAnimatorsEnabled();
            } else {
                Field field;
                field = ValueAnimator.class
                        .getDeclaredField("sDurationScale");
                field.setAccessible(true);
                float scale = field.getFloat(null);
                if (!(scale > 0)) {
                    // 不开启
                    enabled = false;
                }
            }
        } catch (Throwable e) {
            enabled = false;
        }
        return enabled;
    }
}
