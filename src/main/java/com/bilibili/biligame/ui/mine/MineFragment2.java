/*
 * Renders the game center's personal page: a profile header, rows of per-account counters, and a
 * cell that counts installed or downloaded games with a newer package version. onSafeCreate
 * registers the fragment with GameDownloadManager and builds the API service, and onCreateView
 * inflates and wires the views. refresh, run from onSafeResume on the selected tab or from
 * onLoadStart, requests two profile payloads and a user report, then pages through the
 * played-games list. After the last page arrives it filters that list for updatable games to fill
 * the update cell, and download callbacks rebuild the cell later. Every call goes through
 * addRequest so that onSafeDestroy can cancel them all before unregistering.
 */
package com.bilibili.biligame.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.CacheInfoObserver;
import app.player.DownloadStatusListener;
import app.player.ErrorLogger;
import app.player.GameImageLoader;
import app.player.GameNavigator;
import app.player.LevelIconResolver;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import common.R;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameInfo;
import com.bilibili.biligame.api.BiligameMyInfo;
import com.bilibili.biligame.api.BiligamePkgList;
import com.bilibili.biligame.api.BiligameSimpleGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance handles every click, download event, download-cache result, switch change and
 * page-state event for this page; onClick tells the clicked views apart by id.
 */
public class MineFragment2 extends SafeFragment implements View.OnClickListener, CacheInfoObserver, DownloadStatusListener,
        GameSwitchManager.StateChangeListener, PageStateListener {
    private ConstraintLayout headContent;
    private LinearLayout headContentLayout;
    private TextView noLoginText;
    private View rootView;
    private TextView upCountText;
    private TextView watchCountText;
    private TextView fanCountText;
    private StaticImageView headBg;
    private StaticImageView headIcon;
    private TextView unameText;
    private TextView uidText;
    private ImageView sexIcon;
    private ImageView levelIcon;
    private TextView verifyDescText;
    private ImageView headArrow;

    private ConstraintLayout updateLayout;
    private TextView updateCountText;
    private TextView updateInfoText;
    private StaticImageView updateIcon1;
    private StaticImageView updateIcon2;
    private StaticImageView updateIcon3;
    private ImageView updateLeftArrow;
    private ConstraintLayout playLayout;
    private TextView playCountText;
    private ConstraintLayout buyLayout;
    private TextView buyCountText;
    private ConstraintLayout bookLayout;
    private TextView bookCountText;
    private ConstraintLayout commentLayout;
    private TextView commentCountText;
    private ConstraintLayout favoriteLayout;
    private TextView favoriteCountText;
    private ConstraintLayout giftLayout;
    private TextView giftCountText;
    private ConstraintLayout vipLayout;
    private ConstraintLayout shortcutLayout;
    private ConstraintLayout protectLayout;
    private ConstraintLayout settingLayout;
    private View followLayout;
    private TextView followCountText;

    /**
     * Holds each call started through addRequest so cancelTasks can cancel it later; the list is
     * created on the first request and entries stay until cancelTasks clears them.
     */
    private List<ApiCall> requestList;
    private BiligameApiService apiService;

    /**
     * The login state the header was last drawn for; refresh and onSafeResume compare it with the
     * live account state to decide when placeholder info must be drawn.
     */
    private boolean loggedIn;
    /**
     * The download-cache list from onCacheInit, set only while this tab is selected;
     * onDownloadRemoved reads it once to update the host's download dot and then sets it back to
     * null.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * Games gathered across all pages of the current load; refresh swaps in a new empty list each
     * time rather than clearing this one.
     */
    private List<BiligameSimpleGame> playedGames = new ArrayList<>();
    /**
     * The last non-empty playedGames list, used as a fallback by the update cell and by
     * getUpdateGameList while the current load has produced nothing.
     */
    private List<BiligameSimpleGame> cachedPlayedGames = new ArrayList<>();
    /**
     * One-based index of the next page to request; refresh resets it to 1 and each successful page
     * moves it forward by one.
     */
    private int pageIndex = 1;
    /**
     * Number of games requested per page; with 120 played games and a size of 50 the server would
     * report three pages.
     */
    private int pageSize = 50;
    /**
     * Becomes true only when the final page has been added; until then refreshUpdateList shows the
     * "updating" text instead of a count.
     */
    private boolean allPlayedLoaded = false;

    @Override
    protected boolean isReportEnabled() {
        // Reporting is enabled only when the host is GameCenterHomeActivity and that activity
        // reports this fragment's tag as its selected tab.
        return getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity) getActivity()).isTargetTab(getTag());
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Both registrations are paired with the unregister calls in onSafeDestroy; the cache
        // callback is what later delivers onCacheInit.
        GameDownloadManager.getInstance(getContext()).registerListener(this);
        GameDownloadManager.getInstance(getContext()).registerCacheCallback(this);
        apiService = ApiServiceFactory.createService(BiligameApiService.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.biligame_fragment_mine, container, false);
        // initViews must run before bindClickListeners, which reads the view fields that initViews
        // assigns.
        initViews();
        bindClickListeners();
        return rootView;
    }

    private void initViews() {
        headBg = rootView.findViewById(R.id.mine_head_bg);
        headIcon = rootView.findViewById(R.id.mine_head_icon);
        unameText = rootView.findViewById(R.id.mine_head_uname);
        uidText = rootView.findViewById(R.id.mine_head_uid);
        upCountText = rootView.findViewById(R.id.mine_up_tv);
        sexIcon = rootView.findViewById(R.id.mine_head_sex);
        levelIcon = rootView.findViewById(R.id.mine_head_level);
        watchCountText = rootView.findViewById(R.id.mine_head_watch_count);
        fanCountText = rootView.findViewById(R.id.mine_head_fan_count);
        verifyDescText = rootView.findViewById(R.id.mine_head_verify_desc);
        headArrow = rootView.findViewById(R.id.mine_head_arrow);
        headContent = rootView.findViewById(R.id.mine_head_content);
        headContentLayout = rootView.findViewById(R.id.mine_head_content_ll);
        noLoginText = rootView.findViewById(R.id.mine_head_content_no_login);
        // The header background and avatar get the same default-drawable call that bindUserInfo
        // and bindMyInfo make when they have no data, so the header starts out in its empty state.
        GameImageLoader.cancelImageRequest(R.drawable.biligame_user_cover_default, headBg);
        GameImageLoader.cancelImageRequest(R.drawable.biligame_user_head_default, headIcon);

        updateLayout = rootView.findViewById(R.id.mine_item_update);
        updateCountText = rootView.findViewById(R.id.mine_item_update_count);
        updateInfoText = rootView.findViewById(R.id.mine_item_update_info);
        updateIcon1 = rootView.findViewById(R.id.mine_item_game_update1);
        updateIcon2 = rootView.findViewById(R.id.mine_item_game_update2);
        updateIcon3 = rootView.findViewById(R.id.mine_item_game_update3);
        updateLeftArrow = rootView.findViewById(R.id.mine_item_update_left_arrow);

        playLayout = rootView.findViewById(R.id.mine_item_play);
        playCountText = rootView.findViewById(R.id.mine_item_play_count);

        buyLayout = rootView.findViewById(R.id.mine_item_buy);
        buyCountText = rootView.findViewById(R.id.mine_item_buy_count);

        bookLayout = rootView.findViewById(R.id.mine_item_book);
        bookCountText = rootView.findViewById(R.id.mine_item_book_count);

        commentLayout = rootView.findViewById(R.id.mine_item_comment);
        commentCountText = rootView.findViewById(R.id.mine_item_comment_count);

        favoriteLayout = rootView.findViewById(R.id.mine_item_favorite);
        favoriteCountText = rootView.findViewById(R.id.mine_item_favorite_count);

        giftLayout = rootView.findViewById(R.id.mine_item_gift);
        giftCountText = rootView.findViewById(R.id.mine_item_gift_count);

        vipLayout = rootView.findViewById(R.id.mine_item_vip);
        shortcutLayout = rootView.findViewById(R.id.mine_item_shortcut);
        protectLayout = rootView.findViewById(R.id.mine_item_protect);
        settingLayout = rootView.findViewById(R.id.mine_item_setting);

        followLayout = rootView.findViewById(R.id.mine_item_follow);
        // The follow count is looked up inside followLayout instead of the root view.
        followCountText = followLayout.findViewById(R.id.mine_item_follow_count);
    }

    @Override
    protected void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The login state is captured here so that refresh can later tell when the account has
        // just logged in.
        loggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
        if (loggedIn) {
            // Empty BiligameInfo and BiligameMyInfo objects are not null, so the logged-in layout
            // shows at once with the objects' default field values until the network data arrives.
            fillDefaultInfo();
        }
    }

    private void bindClickListeners() {
        // Every listener is this fragment; onClick picks the action by comparing the view id.
        rootView.findViewById(R.id.mine_head_watch_content).setOnClickListener(this);
        rootView.findViewById(R.id.mine_head_fan_content).setOnClickListener(this);
        noLoginText.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        headArrow.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        shortcutLayout.setOnClickListener(this);
        protectLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
    }

    private void clearInfo() {
        // Passing null makes both binders draw the logged-out state: the header content is hidden,
        // the login prompt is shown and every account row is hidden.
        bindUserInfo((BiligameInfo) null);
        bindMyInfo((BiligameMyInfo) null);
    }

    private void fillDefaultInfo() {
        // Fresh objects, unlike null, select the logged-in branch of both binders.
        bindUserInfo(new BiligameInfo());
        bindMyInfo(new BiligameMyInfo());
    }

    private void refresh() {
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            // Placeholders are drawn only on the change from logged out to logged in, so a refresh
            // while already logged in keeps the values already on screen until the responses
            // replace them.
            if (!loggedIn) {
                fillDefaultInfo();
                loggedIn = true;
            }
            // The two profile requests and the report run in parallel; each binds its own part of
            // the header when it returns, in whatever order they finish.
            requestBaseInfo();
            requestMyInfo();
            reportUser();
        } else {
            // On logout the whole page drops to the logged-out layout and loggedIn is cleared, so
            // a later login draws placeholders again.
            clearInfo();
            loggedIn = false;
        }
        // The previous list is kept only if it holds games, and playedGames then points at a new
        // list, so later addAll calls never change the fallback. Example: a load that collected 5
        // games followed by a refresh whose request fails leaves the 5 games in cachedPlayedGames.
        if (!ListUtils.isListEmpty(playedGames)) {
            cachedPlayedGames = playedGames;
        }
        playedGames = new ArrayList<>();
        // Paging state is reset before loadPlayedGames starts again from page 1, and the update
        // cell returns to its "updating" state until the last page arrives.
        pageIndex = 1;
        allPlayedLoaded = false;
        // Runs on every refresh; loadPlayedGames itself returns without a request when no account
        // is logged in.
        loadPlayedGames();
        // With the download-ban switch off, the download manager is asked to handle its cache;
        // with it on, the host's download dot is hidden if it is showing.
        if (!GameSwitchManager.isDownBanEnabled()) {
            GameDownloadManager.getInstance(getContext()).handleCache();
        } else {
            if (getActivity() instanceof GameCenterHomeActivity && ((GameCenterHomeActivity) getActivity())
                    .downloadDot.getVisibility() == View.VISIBLE) {
                ((GameCenterHomeActivity) getActivity()).downloadDot.setVisibility(View.GONE);
            }
        }
    }

    private void requestBaseInfo() {
        // The call is tracked through addRequest so it is cancelled on destroy; a response whose
        // data is null draws the logged-out layout through bindUserInfo, and errors leave the
        // current header as it is.
        addRequest(apiService.getMyInfo2())
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligameInfo>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligameInfo> response) {
                        bindUserInfo(response.data);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    private void requestMyInfo() {
        // Null data only resets the avatar in bindMyInfo, and the name, uid, level and verify text
        // keep their earlier values; errors change nothing.
        addRequest(apiService.getMyInfo())
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligameMyInfo>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligameMyInfo> response) {
                        bindMyInfo(response.data);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    private void reportUser() {
        // Only the request matters here; both the response and any error are ignored.
        addRequest(apiService.userReport())
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Loads one page and calls itself for the next after each successful response, so the pages
     * arrive strictly one after another. Example: with pageCount 3 it requests pages 1, 2 and 3;
     * after page 3 it sets allPlayedLoaded and fills the update cell. A failed request ends the
     * paging with allPlayedLoaded still false.
     */
    private void loadPlayedGames() {
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            addRequest(apiService.getMinePlayGameList(pageIndex, pageSize))
                    .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePkgList>>() {
                        @Override
                        public void onSuccess(BiligameApiResponse<BiligamePkgList> response) {
                            try {
                                if (response.data != null && response.data.list != null) {
                                    List<BiligameSimpleGame> gameList = response.data.list;
                                    List<String> pkgNames = new ArrayList<>();
                                    for (BiligameSimpleGame simpleGame : gameList) {
                                        // Packages the download manager has no info for, and that
                                        // have a non-empty name, are gathered and registered in
                                        // one batch so their status is available when isUpdatable
                                        // looks them up.
                                        DownloadInfo downloadInfo = GameDownloadManager.getInstance(getContext())
                                                .getDownloadInfo(simpleGame.androidPkgName);
                                        if (downloadInfo == null && !TextUtils.isEmpty(simpleGame.androidPkgName))
                                            pkgNames.add(simpleGame.androidPkgName);
                                    }
                                    GameDownloadManager.getInstance(getContext())
                                            .registerDownloadStatusBatch(pkgNames);
                                    // Pages are appended in order; a response with null data or a
                                    // null list adds nothing and stops the paging without marking
                                    // the load complete.
                                    playedGames.addAll(gameList);
                                    // keep requesting until the last page has been loaded
                                    if (response.data.pageCount > pageIndex) {
                                        pageIndex++;
                                        loadPlayedGames();
                                    } else {
                                        allPlayedLoaded = true;
                                        refreshUpdateList();
                                    }
                                }
                            } catch (Throwable throwable) {
                                // Any exception thrown while handling a page is logged, and the
                                // paging ends at that page with allPlayedLoaded still false.
                                ErrorLogger.logError("getPlayedGames", throwable);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                        }
                    });
        }
    }

    /**
     * Shows the "updating" state until paging has finished, then counts the updatable games in
     * playedGames, falling back to cachedPlayedGames only when the finished load returned no
     * games. Exceptions are logged and the cell keeps its previous state.
     */
    private void refreshUpdateList() {
        try {
            if (!allPlayedLoaded) {
                showUpdateGames(null);
            } else {
                List<BiligameSimpleGame> gameList = new ArrayList<>();
                if (!playedGames.isEmpty()) {
                    for (BiligameSimpleGame game : playedGames) {
                        if (isUpdatable(game.androidPkgName, game.getPkgVer())) {
                            gameList.add(game);
                        }
                    }
                } else {
                    if (!cachedPlayedGames.isEmpty()) {
                        for (BiligameSimpleGame game : cachedPlayedGames) {
                            if (isUpdatable(game.androidPkgName, game.getPkgVer())) {
                                gameList.add(game);
                            }
                        }
                    }
                }
                showUpdateGames(gameList);
            }
        } catch (Throwable throwable) {
            ErrorLogger.logError("updateCellContent", throwable);
        }
    }


    /**
     * A game counts as updatable only if the download manager knows the package and either the
     * entry has status 9 with a fileVersion below pkgVer, or it has a status other than 9 with an
     * installedVersion above 0 but below pkgVer. Example: pkgVer 120, installedVersion 110, status
     * 4 gives true; status 9 with fileVersion 120 gives false. An empty name or a pkgVer of 0 or
     * less returns false without a lookup.
     */
    private boolean isUpdatable(String pkgName, long pkgVer) {
        if (!TextUtils.isEmpty(pkgName) && pkgVer > 0) {
            DownloadInfo info = GameDownloadManager.getInstance(getContext())
                    .getDownloadInfo(pkgName);
            return ((info != null &&
                    (info.fileVersion < pkgVer && info.status == 9)) ||
                    (info != null && info.installedVersion > 0 && info.installedVersion < pkgVer &&
                            info.status != 9));
        }
        return false;
    }

    /**
     * A null list means the data is still loading; a list fills the three icon slots from the
     * right. Example: with 2 games, updateIcon1 is hidden and games 0 and 1 go into updateIcon2
     * and updateIcon3; with 5 games only the first three are shown, while the count reads 5. The
     * null branch leaves the icon slots as they were.
     */
    private void showUpdateGames(List<BiligameSimpleGame> gameList) {
        if (gameList == null) {
            updateInfoText.setText(R.string.biligame_mine_text_updating);
            updateCountText.setVisibility(View.INVISIBLE);
            updateLeftArrow.setVisibility(View.INVISIBLE);
        } else {
            int count = gameList.size();
            if (count > 0) {
                // The count is turned into a string so that setText receives text rather than a
                // resource id.
                updateCountText.setText("" + count);
                updateCountText.setVisibility(View.VISIBLE);
                updateInfoText.setVisibility(View.INVISIBLE);
                updateLeftArrow.setVisibility(View.VISIBLE);
                if (count >= 3) {
                    updateIcon1.setVisibility(View.VISIBLE);
                    updateIcon2.setVisibility(View.VISIBLE);
                    updateIcon3.setVisibility(View.VISIBLE);
                    GameImageLoader.loadImage(gameList.get(0).icon, updateIcon1);
                    GameImageLoader.loadImage(gameList.get(1).icon, updateIcon2);
                    GameImageLoader.loadImage(gameList.get(2).icon, updateIcon3);
                } else if (count == 2) {
                    updateIcon1.setVisibility(View.INVISIBLE);
                    updateIcon2.setVisibility(View.VISIBLE);
                    updateIcon3.setVisibility(View.VISIBLE);
                    GameImageLoader.loadImage(gameList.get(0).icon, updateIcon2);
                    GameImageLoader.loadImage(gameList.get(1).icon, updateIcon3);
                } else if (count == 1) {
                    updateIcon1.setVisibility(View.INVISIBLE);
                    updateIcon2.setVisibility(View.INVISIBLE);
                    updateIcon3.setVisibility(View.VISIBLE);
                    GameImageLoader.loadImage(gameList.get(0).icon, updateIcon3);
                }
            } else {
                updateIcon1.setVisibility(View.INVISIBLE);
                updateIcon2.setVisibility(View.INVISIBLE);
                updateIcon3.setVisibility(View.INVISIBLE);
                updateInfoText.setVisibility(View.VISIBLE);
                updateCountText.setVisibility(View.INVISIBLE);
                updateLeftArrow.setVisibility(View.INVISIBLE);
                updateInfoText.setText(R.string.biligame_mine_text_none_updating);
            }
        }
    }

    /**
     * A non-null info draws the logged-in header and fills each counter row; null hides the header
     * content and every account row and shows the login prompt. The shortcut and protection rows
     * are set after either branch from flags on the host activity, and outside
     * GameCenterHomeActivity their visibility is not changed.
     */
    private void bindUserInfo(BiligameInfo info) {
        if (info != null) {
            headContent.setVisibility(View.VISIBLE);
            headContentLayout.setVisibility(View.VISIBLE);
            noLoginText.setVisibility(View.GONE);
            upCountText.setVisibility(View.VISIBLE);
            upCountText.setText(String.valueOf(info.upCount));
            watchCountText.setText(String.valueOf(info.followingCount));
            fanCountText.setText(String.valueOf(info.followerCount));
            if (!TextUtils.isEmpty(info.spaceImage)) {
                GameImageLoader.loadImage(info.spaceImage, headBg);
            } else {
                GameImageLoader.cancelImageRequest(R.drawable.biligame_user_cover_default, headBg);
            }
            // The update row is hidden whenever the download-ban switch is on, even for a
            // logged-in user.
            updateLayout.setVisibility(GameSwitchManager.isDownBanEnabled() ? View.GONE : View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            playCountText.setText(String.valueOf(info.playedCount));
            buyLayout.setVisibility(View.VISIBLE);
            buyCountText.setText(String.valueOf(info.purchasedCount));
            bookLayout.setVisibility(View.VISIBLE);
            bookCountText.setText(String.valueOf(info.bookedCount));
            // The comment row is shown only when the account level is 3 or higher; below that it
            // stays hidden whatever the comment count is.
            if (BiliAccount.getInstance(getContext()).getLevel(getContext()) >= 3) {
                commentLayout.setVisibility(View.VISIBLE);
                commentCountText.setText(String.valueOf(info.commentCount));
            } else {
                commentLayout.setVisibility(View.GONE);
            }
            favoriteLayout.setVisibility(View.VISIBLE);
            favoriteCountText.setText(String.valueOf(info.favoriteStrategyCount));
            giftLayout.setVisibility(View.VISIBLE);
            giftCountText.setText(String.valueOf(info.giftCount));
            vipLayout.setVisibility(View.VISIBLE);
            followLayout.setVisibility(View.VISIBLE);
            followCountText.setText(String.valueOf(info.followingGameCount));
        } else {
            headContent.setVisibility(View.GONE);
            headContentLayout.setVisibility(View.GONE);
            noLoginText.setVisibility(View.VISIBLE);
            GameImageLoader.cancelImageRequest(R.drawable.biligame_user_cover_default, headBg);
            updateLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            bookLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            favoriteLayout.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
        }
        if (getActivity() instanceof GameCenterHomeActivity) {
            boolean showDesktopMenu = ((GameCenterHomeActivity) getActivity()).showMine;
            // The shortcut icon is loaded only when the host both enables the shortcut row and
            // provides a non-empty icon URL; otherwise the row keeps its layout icon.
            if (showDesktopMenu) {
                String desktopIcon = ((GameCenterHomeActivity) getActivity()).desktopIcon;
                if (!TextUtils.isEmpty(desktopIcon)) {
                    StaticImageView iconView = shortcutLayout.findViewById(R.id.mine_item_shortcut_icon);
                    GameImageLoader.loadImage(desktopIcon, iconView);
                }
            }
            shortcutLayout.setVisibility(showDesktopMenu ? View.VISIBLE : View.GONE);
            protectLayout.setVisibility(((GameCenterHomeActivity) getActivity()).teenagerProtected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the avatar, name, uid, level badge, sex icon and verify text from info; with null info
     * only the avatar is reset to its default, and the other fields keep what they showed before.
     */
    private void bindMyInfo(BiligameMyInfo info) {
        if (info != null) {
            GameImageLoader.loadImage(info.face, headIcon);
            unameText.setText(info.uname);
            uidText.setText(String.valueOf(info.mid));
            if (!TextUtils.isEmpty(info.level)) {
                levelIcon.setVisibility(View.VISIBLE);
                // The level arrives as a string and is parsed with StringParseUtils.parseInt
                // before LevelIconResolver maps it to a drawable; an empty level string hides the
                // badge instead.
                int levelRes = LevelIconResolver.instance.getLevelIcon(StringParseUtils.parseInt(info.level));
                levelIcon.setImageResource(levelRes);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            // A result of 0 means the sex value has no icon, so the view is hidden instead of
            // being given resource id 0.
            int sexRes = getSexIcon(info.sex);
            if (sexRes != 0) {
                sexIcon.setImageResource(sexRes);
                sexIcon.setVisibility(View.VISIBLE);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
            // Verify type 0 puts the personal badge and type 1 the enterprise badge on the left of
            // the description, using the left, top, right, bottom argument order; any other type,
            // or a null verify object, hides the text.
            if (info.officialVerify != null) {
                int type = info.officialVerify.type;
                if (type == 0) {
                    verifyDescText.setText(info.officialVerify.desc);
                    verifyDescText.setVisibility(View.VISIBLE);
                    verifyDescText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.biligame_mine_verify_personal, 0, 0, 0);
                } else if (type == 1) {
                    verifyDescText.setText(info.officialVerify.desc);
                    verifyDescText.setVisibility(View.VISIBLE);
                    verifyDescText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.biligame_mine_verify_enterprise, 0, 0, 0);
                } else {
                    verifyDescText.setVisibility(View.GONE);
                }
            } else {
                verifyDescText.setVisibility(View.GONE);
            }
        } else {
            GameImageLoader.cancelImageRequest(R.drawable.biligame_user_head_default, headIcon);
        }
    }

    /**
     * Maps 1 to the male icon and 2 to the female icon; any other value returns 0, which
     * bindMyInfo treats as "hide the icon".
     */
    private int getSexIcon(int sex) {
        int sexIconId = 0;
        if (sex == 1) {
            sexIconId = R.drawable.biligame_sex_male;
        } else if (sex == 2) {
            sexIconId = R.drawable.biligame_sex_female;
        }
        return sexIconId;
    }

    @Override
    public void onClick(View v) {
        // When ListUtils.allowCall() returns false the click is dropped before any report or
        // navigation.
        if (!ListUtils.allowCall())
            return;

        int id = v.getId();
        // Each branch sends a click report with its own data id and module before it navigates;
        // the protection row is the only branch that sends no report.
        if (id == R.id.mine_head_watch_content) {
            ReportHelper.getInstance(getContext()).setGaData("1050206").setModule("track-subscribe").reportClick();
            GameNavigator.openUserAttention(getContext(), BiliAccount.getInstance(getContext()).getMid());
        } else if (id == R.id.mine_head_fan_content) {
            ReportHelper.getInstance(getContext()).setGaData("1050207").setModule("track-fans").reportClick();
            GameNavigator.openUserFans(getContext(), BiliAccount.getInstance(getContext()).getMid());
        } else if (id == noLoginText.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050101").setModule("track-login").reportClick();
            GameNavigator.openLogin(getContext(), 100);
        } else if (id == headIcon.getId() || id == headArrow.getId()) {
            if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                ReportHelper.getInstance(getContext()).setGaData("1050101").setModule("track-login").reportClick();
                GameNavigator.openLogin(getContext(), 100);
            } else {
                ReportHelper.getInstance(getContext()).setGaData("1050208").setModule("track-user").reportClick();
                GameNavigator.openUserCenter(getContext(), BiliAccount.getInstance(getContext()).getMid());
            }
        } else if (id == updateLayout.getId()) {
            // The update list is rebuilt from the current data when tapped, and nothing opens when
            // it is empty.
            ArrayList<BiligameSimpleGame> gameList = getUpdateGameList();
            if (gameList != null && !gameList.isEmpty()) {
                ReportHelper.getInstance(getContext()).setGaData("1050301").setModule("track-update").reportClick();
                GameNavigator.openGameUpdate(getContext(), gameList);
            }
        } else if (id == playLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050102").setModule("track-play").reportClick();
            GameNavigator.openPlayedGames(getContext());
        } else if (id == buyLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050209").setModule("track-purchase").reportClick();
            GameNavigator.openPurchasedGames(getContext());
        } else if (id == bookLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050103").setModule("track-booking").reportClick();
            GameNavigator.openBookedGames(getContext());
        } else if (id == commentLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050104").setModule("track-comment").reportClick();
            GameNavigator.openMineComments(getContext());
        } else if (id == favoriteLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050401").setModule("track-subscribe").reportClick();
            GameNavigator.openFavorites(getContext());
        } else if (id == giftLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050203").setModule("track-gift").reportClick();
            GameNavigator.openMineGiftList(getContext());
        } else if (id == vipLayout.getId()) {
            // The VIP row reports with an empty module string, unlike the other rows.
            ReportHelper.getInstance(getContext()).setGaData("1050501").setModule("").reportClick();
            GameNavigator.openGiftWeb(getContext());
        } else if (id == shortcutLayout.getId()) {
            ReportHelper.getInstance(getContext()).setModule("track-detail").setGaData("1590101").reportClick();
            GameNavigator.openDesktopShortcut(getContext());
        } else if (id == protectLayout.getId()) {
            // The protection row opens its page only for a logged-in account and sends everyone
            // else to login.
            if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                GameNavigator.openDefaultPage(getContext());
            } else {
                GameNavigator.openLogin(getContext(), 100);
            }
        } else if (id == settingLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1050205").setModule("track-setting").reportClick();
            GameNavigator.openUserConfig(getContext());
        } else if (id == followLayout.getId()) {
            ReportHelper.getInstance(getContext()).setGaData("1130209").setModule("track-follow-game").reportClick();
            GameNavigator.openFollowedGames(getContext());
        }
    }

    /**
     * Never returns null: it filters playedGames when that holds games, otherwise
     * cachedPlayedGames. Unlike refreshUpdateList it does not wait for allPlayedLoaded, so a tap
     * during paging filters the pages gathered so far. An exception is logged and whatever was
     * added before it is returned.
     */
    private ArrayList<BiligameSimpleGame> getUpdateGameList() {
        ArrayList<BiligameSimpleGame> list = new ArrayList<>();
        List<BiligameSimpleGame> tempList;
        if (!ListUtils.isListEmpty(playedGames)) {
            tempList = playedGames;
        } else {
            tempList = cachedPlayedGames;
        }
        try {
            if (!ListUtils.isListEmpty(tempList)) {
                for (BiligameSimpleGame game : tempList) {
                    if (isUpdatable(game.androidPkgName, game.getPkgVer())) {
                        list.add(game);
                    }
                }
            }
        } catch (Throwable throwable) {
            ErrorLogger.logError("getUpdateGameList", throwable);
        }
        return list;
    }

    /**
     * Each pause rebuilds the update cell; an event with status 9 while the host's download dot is
     * visible also asks the download manager to handle its cache again.
     */
    @Override
    public void onDownloadPaused(DownloadInfo info) {
        refreshUpdateList();
        if (info.status == 9 && getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity) getActivity()).downloadDot.getVisibility() == View.VISIBLE) {
            GameDownloadManager.getInstance(getContext()).handleCache();
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo info) {

    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {

    }

    /**
     * Runs only while this tab is selected and a cache list from onCacheInit is held. It removes
     * the first cached entry with the same package name when the removed download has status 9 and
     * is an update, then sets the dot from what is left. Example: 2 cached entries, one matching
     * removal, 1 left, so the dot stays visible.
     */
    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        if (getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity) getActivity()).isTargetTab(getTag()) && !ListUtils.isListEmpty(downloadInfos)) {
            for (DownloadInfo tmp : downloadInfos) {
                if (tmp.pkgName.equals(info.pkgName) && info.status == 9 && info.isUpdate) {
                    downloadInfos.remove(tmp);
                    // Breaking right after the removal keeps the for-each loop from stepping on
                    // with an iterator that the remove call has made stale.
                    break;
                }
            }
            if (downloadInfos == null || downloadInfos.isEmpty()) {
                ((GameCenterHomeActivity) getActivity()).downloadDot.setVisibility(View.GONE);
            } else {
                ((GameCenterHomeActivity) getActivity()).downloadDot.setVisibility(View.VISIBLE);
            }
            // Clearing the list means only the first removal after a cache init changes the dot;
            // later removals skip this block until onCacheInit stores a new list.
            downloadInfos = null;
        }
        // The update cell is rebuilt on every removal, whether or not the dot logic ran.
        refreshUpdateList();
    }

    /**
     * Only acts while this tab is selected: it keeps the list for onDownloadRemoved, hides the dot
     * when the list is empty, and otherwise registers every cached package name for status
     * updates. It never makes the dot visible itself.
     */
    @Override
    public void onCacheInit(ArrayList<DownloadInfo> cacheInfo) {
        if (getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity) getActivity()).isTargetTab(getTag())) {
            downloadInfos = cacheInfo;
            if (ListUtils.isListEmpty(downloadInfos)) {
                ((GameCenterHomeActivity) getActivity()).downloadDot.setVisibility(View.GONE);
            } else {
                List<String> pkgs = new ArrayList<>();
                for (DownloadInfo info : cacheInfo) {
                    pkgs.add(info.pkgName);
                }
                GameDownloadManager.getInstance(getContext()).registerDownloadStatusBatch(pkgs);
            }
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The selected tab does a full refresh; a tab in the background only draws placeholder
        // info if the account logged in since the last render, and loggedIn is left unchanged
        // there.
        if (getActivity() instanceof GameCenterHomeActivity &&
                ((GameCenterHomeActivity) getActivity()).isTargetTab(getTag())) {
            refresh();
        } else if (!loggedIn && BiliAccount.getInstance(getContext()).isLoggedIn()) {
            fillDefaultInfo();
        }
    }

    @Override
    public void onLoadStart() {
        // The page refreshes before the page-start report is sent, and the host's shortcut stub is
        // hidden only when the host says it is showing and the stub exists.
        refresh();
        ReportHelper.getInstance(getContext()).onPageStart(MineFragment2.class.getName());
        FragmentActivity activity = getActivity();
        if (activity instanceof GameCenterHomeActivity) {
            if (((GameCenterHomeActivity) activity).shortcutShowing && ((GameCenterHomeActivity) activity).shortcutStub != null) {
                ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadError() {
        // A load error ends the page report begun in onLoadStart.
        ReportHelper.getInstance(getContext()).onPageStop(MineFragment2.class.getName());
    }

    @Override
    public void onLoadFinish() {

    }

    /**
     * Returns the same call it was given, so callers can chain enqueue directly after tracking it.
     */
    protected <T extends ApiCall> T addRequest(T task) {
        if (requestList == null) {
            requestList = new ArrayList<>();
        }
        requestList.add(task);
        return task;
    }

    /**
     * Cancels each tracked call that is not already cancelled, then empties the list so the same
     * calls are not cancelled twice.
     */
    protected void cancelTasks() {
        if (requestList != null && requestList.size() > 0) {
            for (ApiCall task : requestList) {
                if (!task.isCanceled()) {
                    task.cancel();
                }
            }
            requestList.clear();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Outstanding calls are cancelled before the listeners registered in onSafeCreate are
        // removed.
        cancelTasks();
        GameDownloadManager.getInstance(getContext()).unregisterListener(this);
        GameDownloadManager.getInstance(getContext()).unregisterCacheCallback(this);
    }

    /**
     * Acts only when the switch turns on for a logged-in user and the update row is currently on
     * screen; it then shows or hides the row from the download-ban switch, and the explicit flag
     * is not used.
     */
    @Override
    public void onSwitchChanged(boolean newState, boolean explicit) {
        if (newState && loggedIn) {
            if (updateLayout != null && updateLayout.isShown()) {
                updateLayout.setVisibility(GameSwitchManager.isDownBanEnabled() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
