/*
 * Drives a game-center feed tab: a header for the signed-in user's played games, showing news,
 * gifts, activities, live, strategies and a download/pay button for one selected game, above a
 * list of attention videos that switches to paged strategy articles once the video source comes
 * back empty. loadData resets the paging state, then starts the played-games call (only when
 * logged in) and the first video call; every callback reports a result code to a ResultDispatcher
 * that wraps the caller's IndexCallback. listState, hasMore and page together decide what the
 * endless-scroll listener and the loading footer's retry tap request next. Event-bus posts, login
 * results and lifecycle hooks either refresh at once or set needsRefresh for the next visible
 * hook. Download-manager callbacks update the button of the selected game only.
 */
package com.bilibili.biligame.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.AppResources6;
import app.player.Callback;
import app.player.DownloadStatusListener;
import app.player.EndlessScrollListener;
import app.player.ExceptionLogger;
import app.player.FeaturedFragment;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GlobalEventBus;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.LoadingViewHolder;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import com.squareup.otto.Subscribe;
import app.player.SafeClickListener;

import com.bilibili.api.ClientIdStore;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameGameInfo;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligameRecommendItem;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.api.BiligameStrategyTotalPage;
import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.biligame.api.BiligameVideoItem;
import com.bilibili.biligame.api.AttentionPickInfo;
import com.bilibili.biligame.api.VideoGroupInfo;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.ResultDispatcher;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.biligame.widget.BaseListFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.xpref.XprefManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own adapter listener: onViewHolderCreated wires every row's clicks, the played
 * header reports game checks and selection changes back here, PayDialog reports purchases, and the
 * download manager reports status changes. canHandle returns false for every call type.
 */
public class AttentionFragment extends BaseListFragment implements Callback, DownloadStatusListener, ItemAdapter2.ItemListener, AttentionPlayedHolder.GameSelectionListener, PayDialog.PayCallback {

    /**
     * The game whose details fill the played header. loadData clears it, a played-games response
     * sets it to the first game, and an icon tap replaces it. Click handlers do nothing while it
     * is null, info responses for any other game id are dropped, and download callbacks are
     * matched against its package name.
     */
    private BiligameMainGame selectedGame;

    /**
     * Holds the last non-empty played-games list; an empty response leaves it as it was. It is
     * read only by onDownloadRemoved to look for games whose installed version is older.
     */
    private List<BiligameMainGame> playedGames;

    /**
     * Created once in loadOnVisible and reused afterwards, so its contents and flags outlive later
     * loadOnVisible calls.
     */
    private AttentionAdapter adapter;

    /**
     * Next strategy page to request. loadData resets it to 1, and each non-empty strategy response
     * sets it to the page it asked for plus 1, so a failed request leaves it unchanged and a retry
     * asks for the same page.
     */
    private int page = 1;
    /**
     * Sent as the requested size; whether a page was full is judged against the pageSize field of
     * the response, not this value.
     */
    private int pageSize = 20;

    /**
     * Kept so that starting a new load of the same kind cancels the request still in flight; info
     * and strategy-page calls are not kept and cannot be cancelled this way.
     */
    private GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> playedGamesCall;
    private GiftInfosCall<BiligameApiResponse<List<BiligameRecommendItem>>> attentionVideosCall;

    /**
     * Rebuilt by every loadData with the caller's callback; each success, failure or strategy
     * fallback reports to it.
     */
    private ResultDispatcher loadStatus;

    /**
     * Login state seen at loadOnVisible. shouldRefresh compares it with the current account state
     * to notice a login that happened while the tab was away.
     */
    private boolean isLoggedIn;

    /**
     * Starts as LOADING so that scrolling before the first response only redraws the loading
     * footer instead of starting a second request. Only COMPLETE lets the scroll listener fetch
     * more; ERROR enables the footer's retry tap.
     */
    private int listState = LOAD_STATE_LOADING;
    private static final int LOAD_STATE_LOADING = 0;
    private static final int LOAD_STATE_NO_MORE = 1;
    private static final int LOAD_STATE_ERROR = 2;
    private static final int LOAD_STATE_COMPLETE = 3;
    /**
     * True while the feed is paging attention videos; once the first video page returns empty it
     * turns false and every later load-more and retry fetches strategy pages instead.
     */
    private boolean hasMore = true;

    /**
     * 是不是有数据
     */
    private boolean hasPlayedGames = true;

    /**
     * Set when a refresh was asked for but could not run yet; onSafeResume, reportStart and
     * onLoadStart consume it by refreshing and clearing it.
     */
    private boolean needsRefresh = false;

    /**
     * True while the tab is out of view (after pause, reportEnd, a load error or opening the login
     * page) and false once a visible hook has run, so shouldRefresh only reports a login that
     * happened while the tab was hidden.
     */
    private boolean autoRefreshEnabled = true;

    @Override
    public void loadOnVisible(@NotNull RecyclerView loadingContainer, @Nullable Bundle savedInstanceState) {
        super.loadOnVisible(loadingContainer, savedInstanceState);
        isLoggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
        GlobalEventBus.getInstance().register(this);
        GameDownloadManager.getInstance(getContext()).registerListener(this);
        if (adapter == null) {
            adapter = new AttentionAdapter(getLayoutInflater());
            adapter.setListener(this);
            adapter.setGroupListener(this);
        }
        loadingContainer.setId(AppResources6.IdRes2.recycler);
        setupRecyclerView(loadingContainer);
    }

    /**
     * Shows a one-time dimmed overlay pointing at the add-played-game row. All of these must hold:
     * the preference flag is missing or true, the last played-games response was empty, the user
     * is logged in, the main content's parent is a FrameLayout, and adapter position 0 is laid out
     * as the add row. The flag is written only after the overlay is added, so a call that fails
     * any check leaves the tip pending for the next call.
     */
    private void showFirstAttentionTip() {
        SharedPreferences preferences = XprefManager.getSharedPreferences(getContext(), "pref_key_gamecenter");
        if (!preferences.contains("pref_key_gamecenter_is_first_attention") || preferences.getBoolean("pref_key_gamecenter_is_first_attention", true)) {
            if (!hasPlayedGames && BiliAccount.getInstance(getContext()).isLoggedIn()) {
                // The overlay is added to the parent of the activity's main content view so that
                // it covers the whole content area, not just this list.
                View decorView = getActivity().getWindow().getDecorView();
                View activityMain = decorView.findViewById(AppResources6.IdRes2.activity_main);
                ViewParent root = activityMain.getParent();
                if (root instanceof FrameLayout) {
                    // findViewHolderForAdapterPosition returns null when position 0 is not laid
                    // out, which also skips the tip for now.
                    if (recyclerView.findViewHolderForAdapterPosition(0) instanceof AttentionPlayedAddHolder) {
                        final FrameLayout realRoot = (FrameLayout) root;
                        final RelativeLayout layout = new RelativeLayout(getContext());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        layout.setLayoutParams(lp);
                        layout.setBackgroundColor(getContext().getResources().getColor(AppResources6.ColorRes2.colorHalfTransparent));
                        // Tapping anywhere on the dimmed backdrop removes the whole overlay.
                        layout.setOnClickListener(v -> {
                            realRoot.removeView(layout);
                        });
                        AttentionPlayedAddHolder holder = (AttentionPlayedAddHolder) recyclerView.findViewHolderForAdapterPosition(0);
                        int[] locations = new int[2];
                        // The tip image is placed by the add row's position on screen: 55dp from
                        // the left and with its top 60dp above the row. If the row's top is at
                        // 900px and 60dp converts to 180px, topMargin is 720px.
                        holder.itemView.getLocationOnScreen(locations);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setBackgroundResource(AppResources6.DrawableRes2.biligame_attention_tip);
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp1.leftMargin = ListUtils.dpToPx(55.0);
                        lp1.topMargin = locations[1] - ListUtils.dpToPx(60.0);
                        imageView.setLayoutParams(lp1);
                        imageView.setOnTouchListener((v, event) -> {
                            // The band spans 45% to 90% of the width and the bottom 10% of the
                            // height. Width 250 gives 112 to 225; height 200 gives 180 to 200.
                            // Touches outside the band do nothing here.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // only a touch inside the tip's button area opens the game selection
                                if ((int) event.getX() > v.getWidth() * 45 / 100
                                        && (int) event.getX() < v.getWidth() * 90 / 100
                                        && (int) event.getY() > v.getHeight() * 90 / 100
                                        && (int) event.getY() < v.getHeight()) {
                                    GameNavigator.openGameSelect(this, adapter.games);
                                    realRoot.removeView(layout);
                                }
                            }
                            // Returning false leaves the touch unconsumed by the image, so it
                            // reaches the overlay layout, whose click listener removes the
                            // overlay; a touch inside the band has already opened the game
                            // selection and removed it.
                            return false;
                        });
                        layout.addView(imageView);
                        realRoot.addView(layout);
                        // Written only after the overlay is attached, so the tip appears at most
                        // once per stored preference.
                        preferences.edit().putBoolean("pref_key_gamecenter_is_first_attention", false).apply();
                    }
                }
            }
        }
    }

    @Override
    public void loadData(@NonNull IndexCallback callback) {
        ReportHelper.getInstance(getContext()).clearExposedPrefix("attention");
        page = 1;
        selectedGame = null;
        hasPlayedGames = true;
        hasMore = true;
        adapter.autoSelectFirst = true;
        recyclerView.scrollToPosition(0);

        // The count passed here matches the number of loads started below: 2 when logged in
        // (played games plus videos), 1 when only videos are loaded.
        loadStatus = new ResultDispatcher(BiliAccount.getInstance(getContext()).isLoggedIn() ? 2 : 1, callback);
        // Clears the parent FeaturedFragment's updated flag for tab 1; onSelectionChanged and
        // onDownloadRemoved can set it again.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof FeaturedFragment) {
                ((FeaturedFragment) getParentFragment()).setTabUpdated(1, false);
            }
        }

        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            loadPlayedGames();
        }
        // A pageType of 1 asks for the first video page and replaces the feed; 0 appends the next
        // page.
        loadAttentionVideos(1);
    }

    /**
     * Fetches the played-games list without cache reads or retries, cancelling any earlier request
     * first. A non-empty list selects its first game and shows it; an empty list only clears
     * hasPlayedGames and may show the first-use tip. Both paths report success to loadStatus.
     */
    private void loadPlayedGames() {
        if (playedGamesCall != null) {
            playedGamesCall.cancel();
        }

        playedGamesCall = addDisposable(getApiService().getPlayedGameList());

        playedGamesCall.setCacheReadable(false);
        playedGamesCall.setRetryEnabled(false);

        playedGamesCall.enqueue(new GameListCallback<List<BiligameMainGame>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameMainGame> games) {
                if (games.size() == 0) {
                    hasPlayedGames = false;
                    // The tip is tried only when the home activity reports this fragment's parent
                    // tab as the target tab and the tab is started and resumed; other times it
                    // waits for onSafeResume, reportStart or onLoadStart.
                    if ((getActivity() instanceof GameCenterHomeActivity)
                            && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag())
                            && reportStarted && resumed) {
                        showFirstAttentionTip();
                    }
                } else {
                    playedGames = games;
                    // The first game becomes the selection, and its isSelected flag is set on the
                    // same object that is handed to the adapter.
                    selectedGame = games.get(0);
                    hasPlayedGames = true;

                    GameDownloadManager.getInstance(getContext()).prefetchMultiGameLinks(games);
                    selectedGame.isSelected = true;
                    adapter.scrollGroupToTop();
                    adapter.setGames(games);
                    // No detail info is fetched for games that GameStatusUtils.isFromSourceFour
                    // accepts, so their header gets no info from this call.
                    if (!GameStatusUtils.isFromSourceFour(selectedGame)) {
                        loadPlayedGameInfo(games.get(0));
                    }
                }
                loadStatus.onResult(0);
            }

            // Same handling as onSuccess, except that setGames runs before scrollGroupToTop.
            @Override
            public void onCacheSuccess(@NonNull List<BiligameMainGame> games) {
                if (games.size() == 0) {
                    hasPlayedGames = false;
                    if ((getActivity() instanceof GameCenterHomeActivity)
                            && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag())
                            && reportStarted && resumed) {
                        showFirstAttentionTip();
                    }
                } else {
                    playedGames = games;
                    selectedGame = games.get(0);
                    hasPlayedGames = true;

                    GameDownloadManager.getInstance(getContext()).prefetchMultiGameLinks(games);
                    selectedGame.isSelected = true;
                    adapter.setGames(games);
                    adapter.scrollGroupToTop();
                    if (!GameStatusUtils.isFromSourceFour(selectedGame)) {
                        loadPlayedGameInfo(games.get(0));
                    }
                }
                loadStatus.onResult(0);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure changes no selection or list state; loadStatus gets 4 when
                // ListUtils.isNoNetworkException accepts the error and 1 otherwise.
                loadStatus.onResult(ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {

            }
        });

    }

    /**
     * Fetches one page of attention videos without cache reads or retries, cancelling the earlier
     * video request. A non-empty page replaces or appends items; an empty first page hands the
     * feed over to strategy pages by clearing hasMore; an empty later page ends the feed.
     */
    private void loadAttentionVideos(int pageType) {
        if (attentionVideosCall != null) {
            attentionVideosCall.cancel();
        }

        attentionVideosCall = addDisposable(getApiService().getAttentionVideoList(1001, ClientIdStore.getClientId(), pageType));
        attentionVideosCall.setCacheReadable(false);
        attentionVideosCall.setRetryEnabled(false);
        attentionVideosCall.enqueue(new GameListCallback<List<BiligameRecommendItem>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameRecommendItem> videoItems) {
                if (videoItems.isEmpty()) {
                    // An empty append (pageType 0) shows the no-more footer and stops paging; an
                    // empty first page (pageType 1) falls through to strategy pages, and
                    // loadStrategyPages then reports to loadStatus in its place.
                    if (pageType == 0) {
                        adapter.showNoMore();
                        listState = LOAD_STATE_NO_MORE;
                    } else {
                        hasMore = false;
                        loadStrategyPages(AttentionFragment.this.page, pageSize);
                    }
                } else {
                    if (pageType == 1) {
                        adapter.setItems(videoItems);
                    } else {
                        adapter.appendItems(videoItems);
                    }
                    // Videos and strategy pages replace each other: a video result empties
                    // adapter.strategyPages here, and a strategy result empties adapter.items.
                    adapter.strategyPages.clear();
                    adapter.hideLoading();
                    // COMPLETE lets the next scroll to the end load more; the refresh is finished
                    // before the result reaches loadStatus.
                    listState = LOAD_STATE_COMPLETE;
                    finishRefresh();
                    loadStatus.onResult(0);
                }
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameRecommendItem> videoItems) {
                // An empty cached page goes straight to strategy pages whatever the pageType, and
                // hasMore is left as it was.
                if (videoItems.isEmpty()) {
                    loadStrategyPages(AttentionFragment.this.page, pageSize);
                } else {
                    if (pageType == 1) {
                        adapter.setItems(videoItems);
                    } else {
                        adapter.appendItems(videoItems);
                    }
                    adapter.strategyPages.clear();
                    adapter.hideLoading();
                    listState = LOAD_STATE_COMPLETE;
                    finishRefresh();
                    loadStatus.onResult(0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // ERROR keeps the scroll listener from fetching and lets a tap on the loading
                // footer retry the same kind of request.
                adapter.showError();
                listState = LOAD_STATE_ERROR;
                finishRefresh();
                loadStatus.onResult(ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {

            }
        });
    }

    /**
     * Fetches detail info for one played game. Requests are not cancelled, so a response is
     * applied only when its game id still equals the selected game's id. For example, if game A's
     * info is requested and the user then taps game B, A's late response finds B selected and is
     * dropped. A failure for the selected game passes null info with the failure flag set.
     */
    private void loadPlayedGameInfo(BiligameMainGame game) {
        GiftInfosCall infoCall = addDisposable(getApiService().getPlayedGameInfo(game.gameBaseId));
        infoCall.setCacheReadable(false);
        infoCall.setRetryEnabled(false);
        infoCall.enqueue(new GameListCallback<BiligameGameInfo>() {
            @Override
            public void onSuccess(@NonNull BiligameGameInfo info) {
                if (adapter != null && game != null && selectedGame != null) {
                    if (game.gameBaseId == selectedGame.gameBaseId) {
                        adapter.applyGameInfo(game, info, false);
                    }
                }
            }

            @Override
            public void onCacheSuccess(@NonNull BiligameGameInfo info) {
                if (adapter != null && game != null && selectedGame != null) {
                    if (game.gameBaseId == selectedGame.gameBaseId) {
                        adapter.applyGameInfo(game, info, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (adapter != null && game != null && selectedGame != null) {
                    if (game.gameBaseId == selectedGame.gameBaseId) {
                        adapter.applyGameInfo(game, null, true);
                    }
                }
            }

            @Override
            public void onHandlerError(Throwable t) {

            }
        });
    }

    /**
     * Fetches one strategy page; the page parameter shadows the field, and the field moves to page
     * plus 1 only after a non-empty list. A null list shows the error footer, an empty list ends
     * the feed, and page 1 replaces while later pages append.
     */
    private void loadStrategyPages(int page, int pageSize) {
        GiftInfosCall pagesCall = addDisposable(getApiService().getStrategySubscribePages(page, pageSize));
        pagesCall.setCacheReadable(false);
        pagesCall.setRetryEnabled(false);
        pagesCall.enqueue(new GameListCallback<BiligameStrategyTotalPage>() {
            @Override
            public void onSuccess(@NonNull BiligameStrategyTotalPage info) {
                if (info.list == null) {
                    adapter.showError();
                    listState = LOAD_STATE_ERROR;
                } else if (info.list.isEmpty()) {
                    adapter.showNoMore();
                    listState = LOAD_STATE_NO_MORE;
                } else {
                    if (page == 1) {
                        adapter.setStrategyPages(info.list);
                    } else {
                        adapter.appendStrategyPages(info.list);
                    }
                    adapter.items.clear();
                    // A page shorter than the size stated in the response is taken as the last
                    // one. With pageSize 20, a page of 20 items leaves paging open and page goes
                    // from 1 to 2; a page of 7 items shows the no-more footer.
                    if (info.list.size() < info.pageSize) {
                        adapter.showNoMore();
                        listState = LOAD_STATE_NO_MORE;
                    } else {
                        adapter.hideLoading();
                        listState = LOAD_STATE_COMPLETE;
                    }
                    AttentionFragment.this.page = page + 1;
                }
                // Every response path, including a null list, reports 0 to loadStatus; only
                // onFailure reports 4 or 1.
                finishRefresh();
                loadStatus.onResult(0);
            }

            @Override
            public void onCacheSuccess(@NonNull BiligameStrategyTotalPage info) {
                // Handled exactly like onSuccess: the same null, empty, short-page and
                // page-advance rules.
                if (info.list == null) {
                    adapter.showError();
                    listState = LOAD_STATE_ERROR;
                } else if (info.list.isEmpty()) {
                    adapter.showNoMore();
                    listState = LOAD_STATE_NO_MORE;
                } else {
                    if (page == 1) {
                        adapter.setStrategyPages(info.list);
                    } else {
                        adapter.appendStrategyPages(info.list);
                    }
                    adapter.items.clear();
                    if (info.list.size() < info.pageSize) {
                        adapter.showNoMore();
                        listState = LOAD_STATE_NO_MORE;
                    } else {
                        adapter.hideLoading();
                        listState = LOAD_STATE_COMPLETE;
                    }
                    AttentionFragment.this.page = page + 1;
                }
                finishRefresh();
                loadStatus.onResult(0);
            }

            @Override
            public void onFailure(Throwable t) {
                // page is not advanced here, so the next retry or scroll asks for the same page
                // again.
                adapter.showError();
                listState = LOAD_STATE_ERROR;
                finishRefresh();
                loadStatus.onResult(ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {

            }
        });
    }

    /**
     * Runs from onSafeStop, so the game selected when the fragment stops is the one sent.
     */
    private void sortPlayedGames() {
        if (selectedGame != null) {
            // Sends the selected game's id to sortPlayedGame with 2. Nothing is sent when no game
            // is selected. The call is sent in the background and its result is not used.
            getApiService().sortPlayedGame(2, String.valueOf(selectedGame.gameBaseId)).enqueue();
        }
    }

    /**
     * Sets a vertical LinearLayoutManager, adds the spacing decoration, attaches the shared
     * adapter and installs the load-more listener.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                // Adds the biligame_dip_16 gap above items for which layoutManager.getItemViewType(view) returns
                // 105. Other items keep the default offsets.
                if (layoutManager != null && layoutManager.getItemViewType(view) == 105) {
                    outRect.top = getResources().getDimensionPixelSize(AppResources6.DimenRes2.biligame_dip_16);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Only the COMPLETE state starts a request when the list reaches its end: videos are
        // appended while hasMore is true, otherwise the next strategy page is requested. Other
        // states only redraw their matching footer.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMoreAt(int last) {
                super.onLoadMoreAt(last);
                if (listState == LOAD_STATE_COMPLETE) {
                    adapter.showLoading();
                    if (hasMore) {
                        loadAttentionVideos(0);
                    } else {
                        loadStrategyPages(AttentionFragment.this.page, pageSize);
                    }
                    // Setting LOADING after starting the request makes further end-of-list
                    // triggers only redraw the loading footer until a callback stores a new state.
                    listState = LOAD_STATE_LOADING;
                } else if (listState == LOAD_STATE_ERROR) {
                    adapter.showError();
                } else if (listState == LOAD_STATE_NO_MORE) {
                    adapter.showNoMore();
                } else if (listState == LOAD_STATE_LOADING) {
                    adapter.showLoading();
                }

            }
        });
    }

    @Override
    public void onGameChecked(BiligameMainGame game) {
        loadPlayedGameInfo(game);
    }

    @Override
    public void onSelectionChanged(boolean hasSelected) {
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof FeaturedFragment) {
                ((FeaturedFragment) getParentFragment()).setTabUpdated(1, hasSelected);
            }
        }
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        // Captured at creation and used by some handlers; others call getContext() again at click
        // time.
        final Context context = getContext();
        if (holder instanceof AttentionPlayedAddHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Logged-out users are sent to login with request code 100, and
                    // autoRefreshEnabled is set so shouldRefresh can detect the login when the tab
                    // is shown again; onSafeActivityResult also refreshes on result 101.
                    if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        GameNavigator.openGameSelect(AttentionFragment.this, adapter.games);
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                        autoRefreshEnabled = true;
                    }
                }
            });
        } else if (holder instanceof AttentionPlayedHolder) {
            final AttentionPlayedHolder playedHolder = (AttentionPlayedHolder) holder;
            playedHolder.addButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    GameNavigator.openGameSelect(AttentionFragment.this, adapter.games);
                }
            });

            // Every played-header handler from here on does nothing while selectedGame is null;
            // otherwise it reports a click for the selected game's id under the
            // track-strategy-playing module and then navigates.
            playedHolder.nameText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011701")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openHotGameWithSource(getContext(), selectedGame, 66017);
                    }
                }
            });

            // giftInfo and giftGet send the same report and open the same gift list.
            playedHolder.giftInfo.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011706")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openGiftList(getContext(), String.valueOf(selectedGame.gameBaseId));
                    }
                }
            });

            playedHolder.giftGet.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011706")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openGiftList(getContext(), String.valueOf(selectedGame.gameBaseId));
                    }
                }
            });

            playedHolder.newsInfo.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The tap uses the BiligameGameInfo held in the view's tag; a null tag or null
                    // gameNews makes it do nothing, not even report.
                    BiligameGameInfo info = (BiligameGameInfo) playedHolder.newsInfo.getTag();
                    if (selectedGame != null && info != null && info.gameNews != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011707")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openNewsDetail(getContext(), info.gameNews.newsId);
                    }
                }
            });

            playedHolder.newsMore.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011708")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openNewsList(getContext(), String.valueOf(selectedGame.gameBaseId));
                    }
                }
            });

            playedHolder.activityInfo.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGameInfo info = (BiligameGameInfo) playedHolder.activityInfo.getTag();
                    if (selectedGame != null && info != null && info.gameActivity != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011709")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        // Type 1 opens the activity's jump URL and type 2 opens its detail page by
                        // id; any other type reports the click but navigates nowhere.
                        if (info.gameActivity.type == 1) {
                            GameNavigator.openUri(getContext(), info.gameActivity.jumpUrl);
                        } else if (info.gameActivity.type == 2) {
                            GameNavigator.openActivityDetail(getContext(), String.valueOf(info.gameActivity.id));
                        }
                    }
                }
            });

            playedHolder.activityMore.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011710")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openActivityCalendar(getContext(), String.valueOf(selectedGame.gameBaseId));
                    }
                }
            });

            playedHolder.setClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Unlike the other header handlers, the item comes from the tag of the clicked
                    // view, so one listener serves every dynamic entry.
                    BiligameGameInfo.DynamicInfo info = (BiligameGameInfo.DynamicInfo) v.getTag();
                    if (selectedGame != null && info != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011722")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openGameDynamic(context, GameStatusUtils.getDisplayTitle(selectedGame), info.uid, selectedGame.gameBaseId);
                    }
                }
            });

            playedHolder.liveInfo.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameGameInfo info = (BiligameGameInfo) playedHolder.liveInfo.getTag();
                    // Both the live info and its liveId must be present before anything is
                    // reported or opened.
                    if (selectedGame != null && info != null && info.gameLive != null && info.gameLive.liveId != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011711")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openLive(getContext(), info.gameLive.liveId);
                    }
                }
            });

            playedHolder.liveMore.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011712")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openLiveList(getContext(), String.valueOf(selectedGame.gameBaseId));
                    }
                }
            });

            playedHolder.strategyName.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011714")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        // strategyName and strategyMore both open the game's detail page on tab 2.
                        GameNavigator.openGameDetailTab(getContext(), selectedGame.gameBaseId, 2);
                    }
                }
            });

            playedHolder.strategyMore.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011714")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openGameDetailTab(getContext(), selectedGame.gameBaseId, 2);
                    }
                }
            });

            playedHolder.strategyInfo1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Each of the three strategy rows sends the same index from its text and its
                    // image: row 1 uses 0, row 2 uses 1, row 3 uses 2.
                    openStrategy(playedHolder, context, 0);
                }
            });

            playedHolder.strategyImage1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    openStrategy(playedHolder, context, 0);
                }
            });

            playedHolder.strategyInfo2.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    openStrategy(playedHolder, context, 1);
                }
            });

            playedHolder.strategyImage2.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    openStrategy(playedHolder, context, 1);
                }
            });

            playedHolder.strategyInfo3.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    openStrategy(playedHolder, context, 2);
                }
            });

            playedHolder.strategyImage3.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    openStrategy(playedHolder, context, 2);
                }
            });

            playedHolder.moreButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (selectedGame != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011701")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(selectedGame.gameBaseId))
                                .reportClick();
                        GameNavigator.openHotGameWithSource(getContext(), selectedGame, 66017);
                    }
                }
            });

            playedHolder.actionButton.setOnActionListener(new GameActionButton.OnActionListener() {
                @Override
                public void onPayClick(BiligameHotGame game) {
                    // Paying needs a login; without one the login page opens with request code 100
                    // instead of the dialog.
                    if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        PayDialog payDialog = new PayDialog(getContext(), game);
                        payDialog.setPayCallback(AttentionFragment.this);
                        payDialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo di) {
                    ReportHelper.getInstance(getContext())
                            .setGaData("1011703")
                            .setModule("track-strategy-playing")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    GameDownloadManager.getInstance(getContext()).handleClickDownload(getContext(), game);
                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    // The booking click is reported only when GameStatusUtils.handleBooking
                    // returns true.
                    if (GameStatusUtils.handleBooking(getContext(), game, AttentionFragment.this)) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1011704")
                                .setModule("track-strategy-playing")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    }
                }

                @Override
                public void onDetailClick(BiligameHotGame game) {
                    ReportHelper.getInstance(getContext())
                            .setGaData("1011701")
                            .setModule("track-strategy-playing")
                            .setValue(String.valueOf(game.gameBaseId))
                            .reportClick();
                    GameNavigator.openHotGameWithSource(getContext(), game, 66017);
                }
            });

            //选中游戏
        } else if (holder instanceof AttentionPlayedHolder.PlayedGameHolder) {
            final AttentionPlayedHolder.PlayedGameHolder gameHolder = (AttentionPlayedHolder.PlayedGameHolder) holder;
            gameHolder.icon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Ignored when the tapped game is the same object as selectedGame or while a
                    // load is running. Otherwise autoSelectFirst is turned off, the game is
                    // selected and the header is redrawn with no info and no failure flag until
                    // its info arrives.
                    BiligameMainGame game = (BiligameMainGame) gameHolder.itemView.getTag();
                    if (adapter != null && game != null && selectedGame != game) {
                        if (!isLoading()) {
                            adapter.autoSelectFirst = false;
                            selectedGame = game;
                            adapter.selectGame(game);
                            adapter.applyGameInfo(game, null, false);
                        }
                    }
                }
            });
        } else if (holder instanceof AttentionContentHolder) {
            final AttentionContentHolder contentHolder = (AttentionContentHolder) holder;
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The itemView tag is read as a BiligameVideoItem; a gameId of 0 or less is
                    // reported as an empty value.
                    final BiligameVideoItem item = (BiligameVideoItem) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext())
                            .setGaData("1011715")
                            .setModule("track-strategy-videolist")
                            .setValue(item.gameId <= 0 ? "" : String.valueOf(item.gameId))
                            .setExtraSource(ReportParams.ofTitle(item.title))
                            .reportClick();
                    GameNavigator.openRelatedVideo(context, String.valueOf(item.id), false);
                }
            });
            contentHolder.avatarView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameVideoItem item = (BiligameVideoItem) holder.itemView.getTag();
                    GameNavigator.openUserCenterById(getContext(), item.userId);
                }
            });

            contentHolder.nameView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameVideoItem item = (BiligameVideoItem) holder.itemView.getTag();
                    GameNavigator.openUserCenterById(getContext(), item.userId);
                }
            });

            contentHolder.tagView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameVideoItem item = (BiligameVideoItem) holder.itemView.getTag();

                    // Only items with a positive gameId react. The first matching check picks the
                    // target: a small game, the item's link, the raw booking URL, or the game's
                    // detail page.
                    if (item.gameId > 0) {
                        if (GameStatusUtils.isSourceFour(item.sourceType)) {
                            GameNavigator.openSmallGame(context, item.gameId, item.gameFrom);
                        } else if (GameStatusUtils.isSpecialSourceStatus(item.sourceType, item.statusCode)) {
                            GameNavigator.openLink(context, item.link);
                        } else if (GameStatusUtils.isBookingStatusWithLink(item.statusCode, item.rawUrl)) {
                            GameNavigator.openRawUri(context, item.rawUrl);
                        } else {
                            GameNavigator.openGameDetail(context, item.gameId);
                        }
                    }
                }
            });
        } else if (holder instanceof AttentionPickHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final AttentionPickInfo item = (AttentionPickInfo) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1011716").setModule("track-strategy-videotopics").setExtra(item.extra).reportClick();
                    // Pick rows open the video list for the parsed id with 1; the arrow of a
                    // video-list row below opens it for the parsed group id with 2.
                    GameNavigator.openVideoList(getContext(), StringParseUtils.parseInt(item.id), 1);
                }
            });
        } else if (holder instanceof AttentionGroupHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameVideo2 item = (BiligameVideo2) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1011717").setModule("track-strategy-videolist").setExtra(item.title).reportClick();
                    GameNavigator.openRelatedVideo(getContext(), item.aid, false);
                }
            });
        } else if (holder instanceof AttentionVideoListHolder) {
            final AttentionVideoListHolder videoListHolder = (AttentionVideoListHolder) holder;
            videoListHolder.setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final VideoGroupInfo item = (VideoGroupInfo) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1011716").setModule("track-strategy-videotopics").setExtra(item.extra).reportClick();
                    GameNavigator.openVideoList(getContext(), StringParseUtils.parseInt(item.groupId), 2);
                }
            });
        } else if (holder instanceof SubscribePageHolder) {
            final SubscribePageHolder pageHolder = (SubscribePageHolder) holder;
            // One listener serves the play icon, title, cover and summary; each view's tag must
            // hold the BiligameStrategyPage. contentType 2 opens the video and 1 opens the
            // article, and the title is marked read for any content type.
            SafeClickListener listener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameStrategyPage page = (BiligameStrategyPage) v.getTag();
                    ReportHelper.getInstance(getContext())
                            .setGaData("1011715")
                            .setModule("track-strategy-videotopics")
                            .setValue(String.valueOf(page.gameBaseId))
                            .setExtraSource(ReportParams.ofTitle(page.articleTitle))
                            .reportClick();
                    if (page.contentType == 2) {
                        GameNavigator.openVideo(context, page.avId);
                    } else if (page.contentType == 1) {
                        GameNavigator.openStrategyDetail(context, page.articleId, page.strategyId);
                    }
                    pageHolder.markAsRead(page.articleId, pageHolder.articleTitle);
                }
            };
            pageHolder.playIcon.setOnClickListener(listener);
            pageHolder.articleTitle.setOnClickListener(listener);
            pageHolder.coverImage.setOnClickListener(listener);
            pageHolder.summary.setOnClickListener(listener);
            // The avatar and the user name both open the author's user page from the same tagged
            // page.
            SafeClickListener uListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    final BiligameStrategyPage page = (BiligameStrategyPage) v.getTag();
                    GameNavigator.openUserCenterById(context, page.userId);
                }
            };
            pageHolder.userImage.setOnClickListener(uListener);
            pageHolder.userName.setOnClickListener(uListener);
        } else if (holder instanceof LoadingViewHolder) {
            // The footer retries only in the ERROR state. With hasMore true it reloads the first
            // video page (pageType 1) when the adapter holds no items, otherwise it appends (0);
            // for example, after a failed first load items is empty, so 1 replaces the feed.
            // Strategy retries reuse the unchanged page.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (listState == LOAD_STATE_ERROR) {
                        adapter.showLoading();
                        listState = LOAD_STATE_LOADING;
                        if (hasMore) {
                            loadAttentionVideos((adapter == null || adapter.items == null || adapter.items.size() <= 0) ? 1 : 0);
                        } else {
                            loadStrategyPages(AttentionFragment.this.page, pageSize);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the strategy at index in the selected game's info as found by the holder. The info,
     * its gameStrategy list and the entry must all be non-null. contentType 2 opens the video and
     * also sends addStrategyPV without using its result; contentType 1 opens the article.
     */
    private void openStrategy(AttentionPlayedHolder playedHolder, Context context, int index) {
        if (playedHolder.findGameInfo(selectedGame)!=null && playedHolder.findGameInfo(selectedGame).gameStrategy != null && playedHolder.findGameInfo(selectedGame).gameStrategy.get(index) != null) {
            BiligameGameInfo.StrategyInfo strategyInfo = playedHolder.findGameInfo(selectedGame).gameStrategy.get(index);
            ReportHelper.getInstance(getContext())
                    .setGaData("1011718")
                    .setModule("track-strategy-playing")
                    .setValue(selectedGame.gameBaseId <= 0 ? "" : String.valueOf(selectedGame.gameBaseId))
                    .setExtraSource(ReportParams.ofTitle(selectedGame.gameName))
                    .reportClick();
            if (strategyInfo.contentType == 2) {
                GameNavigator.openVideo(context, strategyInfo.avId);
                getApiService().addStrategyPV().enqueue();
            } else if (strategyInfo.contentType == 1) {
                GameNavigator.openStrategyDetail(context, strategyInfo.articleId, strategyInfo.strategyId);
            }
        }
    }

    /**
     * Otto subscriber for notification lists. Key 1 with messages marks each id that parses above
     * zero as booked; key 1 without messages, 100 or 7 requests a full refresh and stops the scan;
     * key 8 only marks needsRefresh. For example, [8, 100] ends as a full refresh, and a key 1
     * message of "123" calls markBooked(123). Any exception is logged so it never reaches the bus.
     */
    @Subscribe
    public void onEventRefresh(ArrayList<JavaScriptParams.NotifyInfo> notifyInfos) {
        try {
            // No view means the fragment is not showing anything to update, so the event is
            // dropped.
            if (getView() == null) return;
            boolean globalRefresh = false;
            boolean localRefresh = false;
            for (JavaScriptParams.NotifyInfo notifyInfo : notifyInfos) {
                if (notifyInfo == null) {
                    continue;
                }
                if (notifyInfo.key == 1) {
                    if (!ListUtils.isListEmpty(notifyInfo.messages)) {
                        if (adapter != null) {
                            for (String message : notifyInfo.messages) {
                                int value = StringParseUtils.parseInt(message);
                                if (value > 0) {
                                    adapter.markBooked(value);
                                }
                            }
                        }
                    } else {
                        globalRefresh = true;
                        break;
                    }
                } else if (notifyInfo.key == 100) {
                    globalRefresh = true;
                    break;
                } else if (notifyInfo.key == 7) {
                    globalRefresh = true;
                    break;
                } else if (notifyInfo.key == 8) {
                    localRefresh = true;
                }
            }
            // A full refresh runs at once only when this tab is the target tab and is started and
            // resumed; otherwise needsRefresh carries it to the next visible hook.
            if (globalRefresh) {
                needsRefresh = true;
                if ((getActivity() instanceof GameCenterHomeActivity)
                        && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag())
                        && reportStarted && resumed) {
                    refresh();
                    needsRefresh = false;
                }
            } else if (localRefresh) {
                needsRefresh = true;
            }
        } catch (Throwable t) {
            ExceptionLogger.logError(this, "", t);
        }
    }

    /**
     * Any IndexHolder post only defers a refresh to the next visible hook.
     */
    @Subscribe
    public void onEventRefresh(IndexHolder holder) {
        needsRefresh = true;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag()) && reportStarted) {
            showFirstAttentionTip();
            if (needsRefresh || shouldRefresh(getContext())) {
                refresh();
                needsRefresh = false;
            }
            autoRefreshEnabled = false;
        }
    }

    @Override
    public void onSafePause() {
        // Under the same tab conditions, leaving re-arms the login check in shouldRefresh.
        super.onSafePause();
        if (getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag()) && reportStarted) {
            autoRefreshEnabled = true;
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        sortPlayedGames();
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        GlobalEventBus.getInstance().unregister(this);
        GameDownloadManager.getInstance(getContext()).unregisterListener(this);
    }

    @Override
    public void reportStart(String screenReportName) {
        super.reportStart(screenReportName);
        showFirstAttentionTip();
        if (needsRefresh || shouldRefresh(getContext())) {
            refresh();
            needsRefresh = false;
        }
        autoRefreshEnabled = false;
    }

    @Override
    public void reportEnd(String screenReportName) {
        super.reportEnd(screenReportName);
        autoRefreshEnabled = true;
    }

    @Override
    protected boolean isReportEnabled() {
        return reportStarted && getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag());
    }

    @Override
    public void onSelect(int position) {

    }

    public void onDeselect() {

    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        if (reportStarted) {
            showFirstAttentionTip();
            if (needsRefresh || shouldRefresh(getContext())) {
                refresh();
                needsRefresh = false;
            }
            autoRefreshEnabled = false;
            ReportHelper.getInstance(getContext()).onPageStart(AttentionFragment.class.getName());
            FragmentActivity activity = getActivity();
            if (activity instanceof GameCenterHomeActivity) {
                if (((GameCenterHomeActivity) activity).shortcutStub != null && ((GameCenterHomeActivity) activity).shortcutShowing) {
                    ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoadError() {
        // Re-arms the login check and stops page tracking, but only when reporting had started.
        super.onLoadError();
        if (reportStarted) {
            autoRefreshEnabled = true;
            ReportHelper.getInstance(getContext()).onPageStop(AttentionFragment.class.getName());
        }
    }

    @Override
    public void onLoadFinish() {
        // Finishing a load hands straight over to triggerRefresh through refresh.
        refresh();
    }

    @Override
    public void refresh() {
        triggerRefresh();
    }

    @Override
    public boolean canHandle(int callType) {
        return false;
    }

    /**
     * True at most once per login: only while autoRefreshEnabled and the stored state is logged
     * out. For example, stored false, user now logged in: isLoggedIn becomes true and true is
     * returned, so later calls return false. A null context returns false.
     */
    private boolean shouldRefresh(Context context) {
        if (context != null) {
            if (!isLoggedIn && autoRefreshEnabled) {
                isLoggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
                return isLoggedIn;
            }
        }
        return false;
    }

    @Override
    public void onPaySuccess(int gameBaseId, String gameName, String lever) {
        if (adapter != null) {
            adapter.markPurchased(gameBaseId, gameName, lever);
        }
    }

    @Override
    public void onPayFailed(int code) {

    }

    @Override
    public void onDownloadPaused(DownloadInfo info) {
        // Every paused download is passed to the adapter, but the button state is refreshed only
        // when the package matches the selected game, ignoring case.
        if (adapter != null && selectedGame != null) {
            adapter.onDownloadInfo(info);
            if (info.pkgName.equalsIgnoreCase(selectedGame.androidPkgName)) {
                adapter.refreshDownloadState(info);
            }
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo info) {
        // Stopped and failed downloads refresh the button only for the selected game's package,
        // ignoring case.
        if (adapter != null && selectedGame != null && info.pkgName.equalsIgnoreCase(selectedGame.androidPkgName)) {
            adapter.refreshDownloadState(info);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        if (adapter != null && selectedGame != null && info.pkgName.equalsIgnoreCase(selectedGame.androidPkgName)) {
            adapter.refreshDownloadState(info);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        if (playedGames != null) {
            Iterator<BiligameMainGame> iterator = playedGames.iterator();
            while (iterator.hasNext()) {
                BiligameMainGame current = iterator.next();
                if (current.androidPkgName.equals(info.pkgName)) {
                    if (info.status == 9
                            && StringParseUtils.parseInt(current.getPkgVer()) > info.fileVersion
                            || (info.status != 9
                            && info.installedVersion > 0
                            && info.installedVersion < StringParseUtils.parseInt(current.getPkgVer()))) {
                        //当前游戏下载状态改变
                        onSelectionChanged(true);
                        break;
                    }
                }
            }
        }

        // Then passes the info to the adapter and refreshes the button only for the selected
        // game's package, ignoring case.
        if (adapter != null && selectedGame != null) {
            adapter.onDownloadInfo(info);
            if (info.pkgName.equalsIgnoreCase(selectedGame.androidPkgName)) {
                adapter.refreshDownloadState(info);
            }
        }

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 101) {
                refresh();
            }
        }
    }

}
