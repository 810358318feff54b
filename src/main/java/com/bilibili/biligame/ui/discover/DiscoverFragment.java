/*
 * Runs a game-discovery list screen: a swipe-to-refresh fragment whose RecyclerView is backed by
 * one DiscoverAdapter, filled by several independent network requests. A refresh binds a section
 * layout taken from memory, from preferences or from a built-in default, then fires the requests
 * that layout needs. It also starts DiscoverRankTask, which fetches the server's layout in the
 * background and, when it differs from the stored one, saves it and binds it again. Each request
 * callback feeds its data into the adapter and bumps a shared completion counter that switches on
 * adapter reporting when it matches the expected count. Holders get click handlers as they are
 * created, which report the click and then navigate, while download, payment, booking and
 * event-bus callbacks update rows already shown.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.player.ActionHolder;
import app.player.ApiServiceFactory;
import app.player.DiscoverBannerHolder;
import app.player.Callback;
import app.player.CallbackViewHolder;
import app.player.DiscoverPageHolder;
import app.player.DownloadStatusListener;
import app.player.ErrorReporter2;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GlobalEventBus;
import app.player.HotCommentHolder;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import app.player.PlayerItemHolder;
import app.player.PlayerPanel;
import app.R;
import com.squareup.otto.Subscribe;
import app.player.SafeClickListener;
import app.player.ToastHelper;
import app.player.TopicHolder;
import app.player.UpPlayingSection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameBanner;
import com.bilibili.biligame.api.BiligameDiscoverGame;
import com.bilibili.biligame.api.BiligameDiscoverPage;
import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.api.BiligameDiscoverTotalPage;
import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.BiligameUpPlayer;
import com.bilibili.biligame.api.BiligameUpPlayingGame;
import com.bilibili.biligame.api.BiligameDiscoverSection;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BannerItem2;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.biligame.widget.SwipeRefreshFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.xpref.XprefManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 发现tab
 */
public class DiscoverFragment extends SwipeRefreshFragment implements Callback,
        DownloadStatusListener, ItemAdapter2.ItemListener,
        com.bilibili.biligame.ui.PageStateListener, PayDialog.PayCallback, LoadMoreAdapter.LoadMoreListener {

    /**
     * Page size sent with every discover-page request; a first page shorter than this triggers
     * loading the next page at once.
     */
    private final int pageSize = 10;

    /**
     * 列表缓存Pool
     **/
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Background fetch of the section layout; a new refresh cancels the running task before
     * replacing it, so only the latest one can bind.
     */
    private DiscoverRankTask loadTask;
    /**
     * Built once in setupRecyclerView and kept when the view is re-created, so loaded data stays
     * while the fragment lives; it stays null until the first view is set up, which is why several
     * callbacks check it.
     */
    private DiscoverAdapter adapter;

    /**
     * Next page number onLoadMore asks for; set to 1 in onSafeCreate and advanced by the
     * discover-page callbacks.
     */
    private int nextPage;

    /**
     * Section layout bound most recently; setRefreshState reuses it instead of rereading
     * preferences whenever it is non-empty.
     */
    private List<BiligameDiscoverSection> cachedConfig;

    //页面请求计数
    private int expectedItemCount;
    /**
     * Works together with expectedItemCount to decide when reporting is switched on:
     * expectedItemCount is set back to zero and rebuilt on each refresh, while this counter is
     * created once in onSafeCreate and is only ever incremented by onRequestCompleted.
     */
    private AtomicInteger completedRequests;

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container, @Nullable Bundle savedInstanceState) {
        // The content view is a plain RecyclerView from inflateRecyclerView, so a subclass can
        // change the layout by overriding that one method.
        return inflateRecyclerView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The cast holds because createContentView returns the RecyclerView produced by
        // inflateRecyclerView.
        setupRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @Override
    protected boolean isPageSelected() {
        // Selected only inside GameCenterHomeActivity and only when that activity names this
        // fragment's tag as its target tab; any other host gives false.
        return getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getTag());
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The pool lives as long as the fragment: it is passed to the adapter when the adapter is
        // built and is cleared in onSafeDestroy.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Page numbers start at 1; onLoadStart treats nextPage == 1 as nothing paged yet.
        nextPage = 1;
        completedRequests = new AtomicInteger();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Cleared when the fragment is destroyed rather than with its view, because the adapter
        // that uses the pool outlives view re-creation.
        recycledViewPool.clear();
    }

    @NonNull
    protected RecyclerView inflateRecyclerView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container, @Nullable Bundle savedInstanceState) {
        return (RecyclerView) inflater.inflate(R.layout.bili_app_layout_recyclerview, container, false);
    }

    protected void setupRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        if (adapter == null) {
            // Only the first view creation builds the adapter and calls refresh() on it; later
            // views reuse it together with its data.
            adapter = new DiscoverAdapter(5, recycledViewPool);
            adapter.setListener((LoadMoreAdapter.LoadMoreListener) this);
            adapter.setListener((ItemAdapter2.ItemListener) this);
            adapter.refresh();
        }
        // The layout manager and adapter are set on every call, since the RecyclerView is new each
        // time even when the adapter is reused.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // FOCUS_BLOCK_DESCENDANTS stops the list's child views from receiving focus.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        recyclerView.setAdapter(adapter);
        // Registration happens once per view and is undone in onSafeDestroyView, so the two must
        // stay paired whenever either side changes.
        GameDownloadManager.getInstance(getContext()).registerListener(this);
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        // Mirrors the registration in setupRecyclerView, so the fragment stops receiving download
        // and bus events while it has no view.
        GameDownloadManager.getInstance(getContext()).unregisterListener(this);
        GlobalEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifyInfos) {
        // An empty batch, or an adapter that is not built yet, leaves nothing to refresh.
        if (ListUtils.isListEmpty(notifyInfos) || adapter == null) {
            return;
        }
        // The two flags fold the whole batch into at most one follow-list request and one
        // up-playing request, however many notifications match.
        boolean updateHotGames = false;
        boolean refreshFollow = false;
        for (JavaScriptParams.NotifyInfo notifyInfo : notifyInfos) {
            // Key 5 messages are tested against the adapter only until one matches; after that a
            // key 5 entry falls through the other branches with no effect, since it is not 1, 7 or
            // 100.
            if (!refreshFollow && notifyInfo.key == 5) {
                if (adapter.hasMatchingUpPlayer(notifyInfo.messages)) {
                    refreshFollow = true;
                }
            } else if (notifyInfo.key == 1
                    || notifyInfo.key == 7) {
                if (!updateHotGames && adapter.hasMatchingHotGame(notifyInfo.messages)) {
                    updateHotGames = true;
                }
            } else if (notifyInfo.key == 100) {
                updateHotGames = true;
                refreshFollow = true;
            }
        }
        if (refreshFollow) {
            requestRecommendUpPlayers();
        }
        if (updateHotGames) {
            requestUpPlayingGames();
        }
    }

    @Override
    protected void setRefreshState(boolean refresh) {
        super.setRefreshState(refresh);
        // Set to zero before bindDiscoverData adds this refresh's expected requests;
        // completedRequests is not reset here.
        expectedItemCount = 0;
        ReportHelper.getInstance(getContext())
                .setPageCode("discover");
        // When refresh is false the content view is shown straight away, before any data arrives.
        if (!refresh) {
            showContent();
        }
        // A layout is bound at once so requests start without waiting for DiscoverRankTask: the
        // in-memory one if non-empty, otherwise the stored or default one from
        // loadCachedDiscoverConfig.
        bindDiscoverData(ListUtils.isListEmpty(cachedConfig) ? loadCachedDiscoverConfig(getContext()) : cachedConfig, refresh);
        // Cancelling before replacing the task means an older task's result cannot rebind, because
        // deliverRank drops results of cancelled tasks.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new DiscoverRankTask(this, refresh);
        loadTask.execute();
    }

    @Override
    public void onLoadMore() {
        // Load-more always passes refresh false and asks for nextPage; whether the cache is used
        // then depends only on that page being 1.
        requestDiscoverPage(nextPage, false);
    }

    /**
     * Puts the given layout in the adapter and starts every request it needs; called from
     * setRefreshState and again from DiscoverRankTask when the server's layout differs from the
     * stored one.
     */
    private void bindDiscoverData(@NonNull List<BiligameDiscoverSection> cachedConfig, boolean refresh) {
        adapter.setSections(cachedConfig);
        //请求第一页数据
        expectedItemCount += 2;
        requestDiscoverPage(1, refresh);
        requestBanners(refresh);
        // One more completion is expected per distinct section type: the default layout 5, 0, 5,
        // 2, 5, 5, 1 has types {5, 0, 2, 1}, which adds 4, for an expected total of 6 after a
        // reset.
        Set<Integer> localSet = new HashSet<>();
        for (BiligameDiscoverSection section : cachedConfig) {
            localSet.add(section.type);
        }
        expectedItemCount += localSet.size();
        // Types 0 and 1 share the topic list, so it is fetched once per bind even when both
        // appear; types 2, 3 and 4 send one request per matching section, and type 5 sends none
        // here.
        boolean requestedTopics = false;
        for (BiligameDiscoverSection section : cachedConfig) {
            if (section.type == 0
                    || section.type == 1) {
                if (!requestedTopics) {
                    requestTopics(refresh);
                    requestedTopics = true;
                }
            } else if (section.type == 2) {
                requestHotComments(refresh);
            } else if (section.type == 4) {
                requestUpPlayingGames();
            } else if (section.type == 3) {
                requestRecommendUpPlayers();
            }
        }
        // Stored last, so the next setRefreshState reuses this layout instead of rereading
        // preferences.
        this.cachedConfig = cachedConfig;
    }

    private void requestDiscoverPage(final int page, final boolean refresh) {
        GiftInfosCall call = getApiService().getDiscoverTotalPage(page, pageSize);
        // Only page 1 is written to the cache, and it may be read only when not refreshing; a
        // refresh therefore never reads the cached first page, and later pages never touch the
        // cache.
        call.setCacheWritable(page == 1);
        call.setCacheReadable(page == 1 && !refresh);
        enqueueCall(2, call)
                .enqueue(new GameListCallback<BiligameDiscoverTotalPage>() {
                    @Override
                    public void onSuccess(@NonNull BiligameDiscoverTotalPage bilibiliDiscoverTotalPage) {
                        // Every outcome of this request, including the cache callback and both
                        // error paths, counts one completion.
                        onRequestCompleted();
                        showContent();
                        // An empty page shows the adapter's load-error state instead of adding
                        // rows; nextPage is not advanced, so the next load-more asks for the same
                        // page again.
                        if (ListUtils.isListEmpty(bilibiliDiscoverTotalPage.list)) {
                            adapter.showLoadError();
                            return;
                        }
                        // The third argument is true only for page 1 during a refresh; every other
                        // page is passed with false.
                        adapter.setPages(page, bilibiliDiscoverTotalPage.list, page == 1 && refresh);

                        // nextPage advances here only when isCacheDelivered() returns false;
                        // otherwise it is left as it is, and onCacheSuccess sets it for cached
                        // pages.
                        if (!isCacheDelivered()) {
                            nextPage = page + 1;
                        }

                        // A short first page chains straight into onLoadMore: 7 items with
                        // pageSize 10 request nextPage, normally 2 after the advance above,
                        // without waiting for a scroll, while a full page of 10 just resets the
                        // load-more state.
                        if (page == 1 && bilibiliDiscoverTotalPage.list.size() < pageSize) {
                            //加载第二页
                            onLoadMore();
                        } else {
                            adapter.resetState();
                        }
                    }

                    @Override
                    public void onCacheSuccess(@NonNull final BiligameDiscoverTotalPage bilibiliDiscoverTotalPage) {
                        onRequestCompleted();
                        // Cached data is applied only when non-empty and never replaces the list
                        // (third argument false); it also moves nextPage past the cached page.
                        if (!ListUtils.isListEmpty(bilibiliDiscoverTotalPage.list)) {
                            adapter.setPages(page, bilibiliDiscoverTotalPage.list, false);
                            nextPage = page + 1;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                        // Both failure paths show a retry footer, keep the rows already loaded and
                        // switch to the content view.
                        adapter.showRetry();
                        showContent();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        onRequestCompleted();
                        adapter.showRetry();
                        showContent();
                    }
                });
    }

    private void requestBanners(final boolean refresh) {
        GiftInfosCall call = getApiService().getDiscoverBanner();
        // Banners, topics and hot comments follow one rule: the cache may be read except on a
        // refresh, and cached and network results both go to the same adapter setter.
        call.setCacheReadable(!refresh);
        enqueueCall(0, call)
                .enqueue(new GameListCallback<List<BiligameBanner>>() {
                    @Override
                    public void onSuccess(@NonNull List<BiligameBanner> biliBanners) {
                        onRequestCompleted();
                        // convertBanners wraps each banner so the banner view is given a full
                        // image URL.
                        adapter.setBanners(convertBanners(biliBanners));
                    }

                    @Override
                    public void onCacheSuccess(@NonNull List<BiligameBanner> biliBanners) {
                        onRequestCompleted();
                        adapter.setBanners(convertBanners(biliBanners));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        onRequestCompleted();
                    }
                });
    }

    private void requestTopics(final boolean refresh) {
        // Only the first 20 topics are requested; no later topic pages are loaded here.
        GiftInfosCall call = getApiService().getTopicList(1, 20);
        call.setCacheReadable(!refresh);
        enqueueCall(5, call)
                .enqueue(new GameListCallback<BiligamePage<BiligameDiscoverTopic>>() {
                    @Override
                    public void onSuccess(@NonNull BiligamePage<BiligameDiscoverTopic> pages) {
                        onRequestCompleted();
                        // Only the list part of the topic page reaches the adapter.
                        adapter.setTopics(pages.list);
                    }

                    @Override
                    public void onCacheSuccess(@NonNull BiligamePage<BiligameDiscoverTopic> pages) {
                        onRequestCompleted();
                        adapter.setTopics(pages.list);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        onRequestCompleted();
                    }
                });
    }

    private void requestUpPlayingGames() {
        // No cache flags are set on this call or on the recommended-player call, and both are made
        // from onEventNotify as well as from bindDiscoverData.
        enqueueCall(9, getApiService().getUpPlayingGameList(1, 6))
                .enqueue(new ResultCallback<BiligameApiResponse<BiligamePage<BiligameUpPlayingGame>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<BiligameUpPlayingGame>> response) {
                        onRequestCompleted();
                        // A failed or empty response leaves the shown games as they are, except a
                        // no-data response, which clears the section by passing null.
                        if (response == null || !response.isSuccess() || response.data == null) {
                            if (response != null && response.isNoData()) {
                                adapter.setHotGames((List) null);
                            }
                            return;
                        }
                        // Download links for the returned games are prefetched before the list is
                        // handed to the adapter.
                        GameDownloadManager.getInstance(getContext())
                                .prefetchMultiGameLinks(response.data.list);
                        adapter.setHotGames(response.data.list);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                    }
                });
    }

    private void requestRecommendUpPlayers() {
        enqueueCall(8, getApiService().getRecommendUpPlayerList(1, 10))
                .enqueue(new ResultCallback<BiligameApiResponse<BiligamePage<BiligameUpPlayer>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<BiligameUpPlayer>> response) {
                        onRequestCompleted();
                        // A failed or empty response keeps the current players; unlike the
                        // up-playing games, nothing is cleared here.
                        if (response != null && response.isSuccess() && response.data != null) {
                            adapter.setUpPlayers(response.data.list);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                    }
                });
    }

    private void requestHotComments(final boolean refresh) {
        GiftInfosCall call = getApiService().getHotComments();
        call.setCacheReadable(!refresh);
        enqueueCall(7, call)
                .enqueue(new GameListCallback<List<BiligameHotComment>>() {
                    @Override
                    public void onSuccess(@NonNull List<BiligameHotComment> comments) {
                        onRequestCompleted();
                        // The comment list goes to the adapter unchanged, whether it came from the
                        // network or the cache.
                        adapter.setHotComments(comments);
                    }

                    @Override
                    public void onCacheSuccess(@NonNull List<BiligameHotComment> comments) {
                        onRequestCompleted();
                        adapter.setHotComments(comments);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onRequestCompleted();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        onRequestCompleted();
                    }
                });
    }

    /**
     * Makes one banner item per input banner, in the same order, so adapter indexes match the
     * server list.
     */
    private List<BannerItem2<BiligameBanner>> convertBanners(@NonNull List<BiligameBanner> biliBanners) {
        List<BannerItem2<BiligameBanner>> items = new ArrayList<>(biliBanners.size());
        for (final BiligameBanner banner : biliBanners) {
            items.add(new BannerItem2<BiligameBanner>(banner) {
                @Override
                public String getImageUrl() {
                    // The image URL is the biligame_http string resource followed by betaImage,
                    // built on each call; getString needs the fragment to be attached to work.
                    return DiscoverFragment.this.getString(R.string.biligame_http) + ((BiligameBanner) data).betaImage;
                }
            });
        }
        return items;
    }

    /**
     * Attaches click handling once for each created holder: the four bind helpers each claim their
     * own holder types and return true, and the remaining types are matched by the chain below, so
     * each holder gets at most one set of listeners.
     */
    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        if (bindTopicItem(holder)) {
            return;
        }
        if (bindHotCommentItem(holder)) {
            return;
        }
        if (bindPlayerItem(holder)) {
            return;
        }
        if (bindFollowItem(holder)) {
            return;
        }
        if (holder instanceof DiscoverBannerHolder) {
            ((DiscoverBannerHolder) holder).bannerView.setOnBannerClickListener(item -> {
                // Reporting uses a 1-based position; indexOf gives -1 for an item no longer in the
                // adapter's list, which becomes 0 and sends no report. For example the third
                // banner, index 2, reports "104010" + 3.
                if (adapter.getBanners() != null) {
                    int position = adapter.getBanners().indexOf(item) + 1;
                    if (position > 0) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("104010" + position)
                                .setModule("track-banner")
                                .setValue(String.valueOf(((BiligameBanner) ((BannerItem2) item).data).gameBaseId))
                                .setExtraSource(ReportParams.ofTitle(((BiligameBanner) ((BannerItem2) item).data).name))
                                .reportClick();
                    }
                }
                // Navigation runs whether or not a report was sent: bannerType 0 opens a non-empty
                // url, 1 opens a game, 2 opens a topic, and any other type does nothing.
                BiligameBanner banner = (BiligameBanner) ((BannerItem2) item).data;
                if (banner.bannerType == 0) {
                    if (!TextUtils.isEmpty(banner.url)) {
                        GameNavigator.openForwardUri(getContext(), banner.url);
                    }
                } else if (banner.bannerType == 1) {
                    // For game banners the checks run in order: source-four games open as small
                    // games, special source statuses open protocolLink, and only then does a
                    // positive gameBaseId open the detail page; a banner that matches none does
                    // nothing.
                    if (GameStatusUtils.isSourceFour(banner.source)) {
                        GameNavigator.openSmallGameWithFrom(getContext(),
                                banner.gameBaseId,
                                banner.smallGameLink,
                                66006);
                    } else if (GameStatusUtils.isSpecialSourceStatus(banner.source,
                            banner.androidGameStatus)) {
                        GameNavigator.openLink(getContext(), banner.protocolLink);
                    } else if (banner.gameBaseId > 0) {
                        GameNavigator.openGameDetail(getContext(), banner.gameBaseId);
                    }
                } else if (banner.bannerType == 2) {
                    GameNavigator.openTopicDetail(getContext(), String.valueOf(banner.topicId));
                }
            });
        } else if (holder instanceof ActionHolder) {
            ((ActionHolder) holder).bindListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first action switches to the rank tab and, outside
                    // GameCenterHomeActivity, does nothing at all, report included.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof GameCenterHomeActivity) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040401")
                                .setModule("track-rank")
                                .reportClick();
                        ((GameCenterHomeActivity) activity)
                                .switchTab(getString(R.string.biligame_rank_text));
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportHelper.getInstance(getContext())
                            .setGaData("1040402")
                            .setModule("track-all-collection")
                            .reportClick();
                    GameNavigator.openTagCategories(getContext());
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportHelper.getInstance(getContext())
                            .setGaData("1040403")
                            .setModule("track-gift")
                            .reportClick();
                    GameNavigator.openGiftCenter(getContext());
                }
            });
        } else if (holder instanceof DiscoverPageHolder) {
            ((DiscoverPageHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The arrow's view tag must hold a BiligameDiscoverPage; type 1 pages use the
                    // booking report and all others the collection report, and both open the same
                    // collection detail.
                    BiligameDiscoverPage page = (BiligameDiscoverPage) v.getTag();
                    if (page.type == 1) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040303")
                                .setModule("track-booking-newgame")
                                .reportClick();
                    } else {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040202")
                                .setModule("track-collection")
                                .reportClick();
                    }
                    // String.valueOf turns a null page name into the text "null" instead of
                    // passing null on.
                    GameNavigator.openCollectionDetail(getContext(), page.typeId, String.valueOf(page.name), page.type);
                }
            });
        } else if (holder instanceof DiscoverPageHolder.GameHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    Context context = getContext();
                    BiligameDiscoverGame game = (BiligameDiscoverGame) v.getTag();
                    // The report variant follows the holder's view type, 1 or anything else, and
                    // the small-game source code below also depends on it, with view type 3
                    // getting its own code.
                    if (holder.getItemViewType() == 1) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040301")
                                .setModule("track-booking-newgame")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040203")
                                .setModule("track-collection")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    }
                    // The first matching case wins: small game, special-status link, booking link,
                    // and game detail as the fallback, so every click leads somewhere.
                    if (GameStatusUtils.isSourceFour(game.source)) {
                        GameNavigator.openSmallGameWithFrom(getContext(),
                                game.gameBaseId, game.smallGameLink,
                                holder.getItemViewType() == 3 ? 66010 : 66007);
                    } else if (GameStatusUtils.isSpecialSourceStatus(game.source,
                            game.androidGameStatus)) {
                        GameNavigator.openLink(getContext(), game.protocolLink);
                    } else if (GameStatusUtils.isBookingStatusWithLink(game.androidGameStatus,
                            game.androidBookLink)) {
                        GameNavigator.openRawUri(context, game.androidBookLink);
                    } else {
                        GameNavigator.openGameDetail(context, game.gameBaseId);
                    }
                }
            });
        }
    }

    private boolean bindTopicItem(final CallbackViewHolder holder) {
        if (holder instanceof TopicHolder) {
            ((TopicHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    // The topic list opens only while the fragment still has a context.
                    if (getContext() != null) {
                        GameNavigator.openTopicList(getContext());
                    }
                }
            });
            return true;
        } else if (holder instanceof TopicHolder.DiscoverTopicItem) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameDiscoverTopic topic = (BiligameDiscoverTopic) v.getTag();
                    // A report is sent only when the item's callback is a DiscoverTopicAdapter; a
                    // filter text equal to the pick-out string chooses one report code and any
                    // other text the other, but the topic detail opens in every case.
                    if (holder.getCallback() instanceof TopicHolder.DiscoverTopicAdapter) {
                        if (TextUtils.equals(((TopicHolder.DiscoverTopicAdapter) holder.getCallback()).getFilterText(),
                                getString(R.string.biligame_discover_text_pickout_topic))) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1040501")
                                    .setModule("track-selected-topics")
                                    .setExtraSource(ReportParams.ofTitle(topic.title))
                                    .reportClick();
                        } else {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1040601")
                                    .setModule("track-past-topics")
                                    .setExtraSource(ReportParams.ofTitle(topic.title))
                                    .reportClick();
                        }
                    }
                    GameNavigator.openTopicDetail(getContext(), topic.topicId);
                }
            });
            return true;
        }
        return false;
    }

    private boolean bindHotCommentItem(CallbackViewHolder holder) {
        if (holder instanceof HotCommentHolder) {
            ((HotCommentHolder) holder).setArrowClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040703")
                                .setModule("track-comments-hot")
                                .reportClick();
                        GameNavigator.openHotComments(getContext());
                    }
                }
            });
            return true;
        } else if (holder instanceof HotCommentHolder.HotCommentItemHolder) {
            ((HotCommentHolder.HotCommentItemHolder) holder).itemView
                    .setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            // A null result from ListUtils.cast skips both the report and the
                            // navigation.
                            BiligameHotComment comment = (BiligameHotComment) ListUtils.cast(v.getTag());
                            if (comment != null) {
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1040701")
                                        .setModule("track-comments-hot")
                                        .setValue(String.valueOf(comment.baseId))
                                        .reportClick();
                                GameNavigator.openCommentDetail(getContext(),
                                        String.valueOf(comment.baseId),
                                        comment.commentNo,
                                        true);
                            }
                        }
                    });
            // One listener serves both avatar and name, each opening the commenter's user center
            // by userId.
            SafeClickListener onClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotComment comment = (BiligameHotComment) ListUtils.cast(v.getTag());
                    if (comment != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1040702")
                                .setModule("track-comments-hot")
                                .setValue(String.valueOf(comment.baseId))
                                .reportClick();
                        GameNavigator.openUserCenterById(getContext(), comment.userId);
                    }
                }
            };
            ((HotCommentHolder.HotCommentItemHolder) holder).userFaceView
                    .setOnClickListener(onClickListener);
            ((HotCommentHolder.HotCommentItemHolder) holder).userNameView
                    .setOnClickListener(onClickListener);
            return true;
        }
        return false;
    }

    private boolean bindPlayerItem(CallbackViewHolder holder) {
        if (holder instanceof PlayerPanel) {
            ((PlayerPanel) holder).setArrowClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1041004")
                                .setModule("track-player-recommend")
                                .reportClick();
                        GameNavigator.openPlayerRecommend(getContext());
                    }
                }
            });
            return true;
        } else if (holder instanceof PlayerItemHolder) {
            // Icon and name share this listener; their tag must carry the BiligameUpPlayer or the
            // click is ignored.
            SafeClickListener onClickListener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameUpPlayer upPlayer = (BiligameUpPlayer) ListUtils.cast(v.getTag());
                    if (upPlayer != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1041003")
                                .setModule("track-player-recommend")
                                .reportClick();
                        GameNavigator.openUserCenter(getContext(), upPlayer.getMid());
                    }
                }
            };
            ((PlayerItemHolder) holder).iconView.setOnClickListener(onClickListener);
            ((PlayerItemHolder) holder).nameView.setOnClickListener(onClickListener);
            ((PlayerItemHolder) holder).actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    final BiligameUpPlayer upPlayer = (BiligameUpPlayer) ListUtils.cast(v.getTag());
                    if (upPlayer == null) {
                        return;
                    }
                    // Following needs a login and a network: without a login the login page opens,
                    // offline shows a toast, and only past both checks is the request sent.
                    BiliAccount account = BiliAccount.getInstance(v.getContext());
                    if (!account.isLoggedIn()) {
                        GameNavigator.openLogin(getContext(), 100);
                    } else if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                        ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                    } else {
                        // followType is 2 for a player already followed and 1 otherwise, so the
                        // request toggles the current state.
                        final int followType = upPlayer.followed ? 2 : 1;
                        enqueueCall(10001, ApiServiceFactory.createService(BiligameApiService.class)
                                .modifyFollowStatus(upPlayer.getMid(), followType, 250))
                                .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                                    @Override
                                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                                        if (response == null) {
                                            return;
                                        }
                                        if (response.isSuccess()) {
                                            // The local flag flips only after the server confirms,
                                            // and then the adapter redraws that player's row by
                                            // mid.
                                            upPlayer.followed = !upPlayer.followed;
                                            adapter.refreshUpPlayer(upPlayer.getMid());
                                        } else {
                                            GameDialogHelper.showFollowErrorToast(getActivity(), response.code);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        // HTTP errors and connect failures get the network toast;
                                        // any other throwable gets the generic follow-failure
                                        // toast.
                                        if (t instanceof HttpException || t instanceof ConnectException) {
                                            ToastHelper.showShort(getContext(), R.string.biligame_network_exception);
                                        } else {
                                            ToastHelper.showShort(getContext(), R.string.biligame_follow_fail);
                                        }
                                    }
                                });
                        // The report code reads followed right after the request is queued; only
                        // the success callback flips it.
                        ReportHelper.getInstance(getContext())
                                .setGaData(upPlayer.followed ? "1041002" : "1041001")
                                .setModule("track-player-recommend")
                                .reportClick();
                    }
                }
            });
            return true;
        }
        return false;
    }

    private boolean bindFollowItem(CallbackViewHolder holder) {
        if (holder instanceof UpPlayingSection) {
            ((UpPlayingSection) holder).setArrowClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1041107")
                                .setModule("track-follow-upplaying")
                                .reportClick();
                        GameNavigator.openUpPlayingGames(getContext());
                    }
                }
            });
            return true;
        } else if (holder instanceof UpPlayingSection.UpPlayingItemHolder) {
            ((UpPlayingSection.UpPlayingItemHolder) holder)
                    .setActionListener(new GameListItemHolder.GameActionListener() {
                        @Override
                        public void onDetailClick(BiligameHotGame data) {
                            // Source-four games skip the detail report but still navigate.
                            if (!GameStatusUtils.isFromSourceFour(data)) {
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1041101")
                                        .setModule("track-follow-upplaying")
                                        .setValue(String.valueOf(data.gameBaseId))
                                        .reportClick();
                            }
                            GameNavigator.openHotGameWithSource(getContext(),
                                    data, 66012);
                        }

                        @Override
                        public void onBookClick(BiligameHotGame data) {
                            // A booking report is sent only when handleBooking returns true; this
                            // fragment is passed in, and its onSelect marks a game booked in the
                            // adapter.
                            if (GameStatusUtils.handleBooking(getContext(), data,
                                    DiscoverFragment.this)) {
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1041103")
                                        .setModule("track-follow-upplaying")
                                        .setValue(String.valueOf(data.gameBaseId))
                                        .reportClick();
                            }
                        }

                        @Override
                        public void onPayClick(BiligameHotGame data) {
                            BiliAccount account = BiliAccount.getInstance(getContext());
                            // Payment needs a login; the dialog reports back through onPaySuccess
                            // and onPayFailed on this fragment.
                            if (account.isLoggedIn()) {
                                final PayDialog dialog = new PayDialog(getContext(), data);
                                dialog.setPayCallback(DiscoverFragment.this);
                                dialog.show();
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1041104")
                                        .setModule("track-follow-upplaying")
                                        .setValue(String.valueOf(data.gameBaseId))
                                        .reportClick();
                            } else {
                                GameNavigator.openLogin(getContext(), 100);
                            }
                        }

                        @Override
                        public void onDownloadClick(BiligameHotGame data, DownloadInfo info) {
                            // Download clicks only send a report here: status 9 uses one code and
                            // every other status the other, while missing data or info sends
                            // nothing.
                            if (info == null || data == null) {
                                return;
                            }
                            if (info.status == 9) {
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1041105")
                                        .setModule("track-follow-upplaying")
                                        .setValue(String.valueOf(data.gameBaseId))
                                        .reportClick();
                            } else {
                                ReportHelper.getInstance(getContext())
                                        .setGaData("1041102")
                                        .setModule("track-follow-upplaying")
                                        .setValue(String.valueOf(data.gameBaseId))
                                        .reportClick();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Left empty; reloading this screen goes through setRefreshState.
     */
    @Override
    public void refresh() {

    }

    /**
     * Returns false for every request id.
     */
    @Override
    public boolean canHandle(int requestId) {
        return false;
    }

    /**
     * Each download-state callback hands the DownloadInfo to the adapter so matching game rows can
     * redraw; before the adapter exists the event is dropped.
     */
    @Override
    public void onDownloadPaused(DownloadInfo info) {
        if (adapter != null) {
            adapter.refreshDownloadedGame(info);
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo info) {
        if (adapter != null) {
            adapter.refreshDownloadedGame(info);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        if (adapter != null) {
            adapter.refreshDownloadedGame(info);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        if (adapter != null) {
            adapter.refreshDownloadedGame(info);
        }
    }

    /**
     * The refreshing indicator appears only for a first load with an empty adapter, so later loads
     * keep the current list on screen.
     */
    @Override
    public void onLoadStart() {
        if (nextPage == 1 && adapter != null && adapter.isDataEmpty()) {
            showRefreshing();
        }
        ReportHelper.getInstance(getContext())
                .onPageStart(DiscoverFragment.class.getName());
        FragmentActivity activity = getActivity();
        // When the host activity is showing its shortcut, the shortcut stub is hidden, provided
        // the stub is not null.
        if (activity instanceof GameCenterHomeActivity) {
            if (((GameCenterHomeActivity) activity).shortcutShowing) {
                if (((GameCenterHomeActivity) activity).shortcutStub != null) {
                    ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoadError() {
        // Ends the page-time report begun in onLoadStart.
        ReportHelper.getInstance(getContext())
                .onPageStop(DiscoverFragment.class.getName());
    }

    @Override
    public void onLoadFinish() {
        // Acts only once a content view exists; the cast relies on that view being the
        // RecyclerView.
        if (getContentView2() != null) {
            showRefreshing();
            ((RecyclerView) getContentView2()).scrollToPosition(0);
        }
    }

    /**
     * A failed payment changes nothing on this screen.
     */
    @Override
    public void onPayFailed(int payId) {

    }

    @Override
    public void onPaySuccess(int payId, String payStatus, String gameBaseId) {
        // Marks the purchase in the adapter so the game's row can show it.
        if (adapter != null) {
            adapter.markGamePurchased(payId, payStatus, gameBaseId);
        }
    }

    @Override
    public void onSelect(int gameId) {
        if (adapter != null) {
            adapter.markGameBooked(gameId);
        }
    }

    /**
     * Loads the section layout on a background thread, holds the fragment only weakly so a pending
     * task does not keep it alive, and delivers a list only when it differs from the stored
     * layout.
     */
    private static class DiscoverRankTask extends AsyncTask<Void, Void, List<BiligameDiscoverSection>> {

        /**
         * Weak link to the fragment; getFragment returns null once it is collected, detached or
         * its activity is gone.
         */
        private WeakReference<DiscoverFragment> activityRef;

        /**
         * Passed on to bindDiscoverData, so the rebinding uses the same cache-read rules as the
         * refresh that started the task.
         */
        private boolean refresh;

        private DiscoverRankTask(@NonNull DiscoverFragment activity, boolean refresh) {
            this.activityRef = new WeakReference<>(activity);
            this.refresh = refresh;
        }

        @Override
        protected List<BiligameDiscoverSection> doInBackground(Void... voids) {
            try {
                // Checked before any network work, so a task cancelled or orphaned before it ran
                // does nothing.
                if (isCancelled() || getFragment() == null) {
                    return null;
                }
                try {
                    Context context = getFragment().getContext();
                    if (context == null) {
                        return null;
                    }
                    // Preferences are reached through the application context, which stays valid
                    // even if the fragment detaches during the request.
                    Context appContext = context.getApplicationContext();
                    // execute() is Retrofit's blocking call, which is why this runs in
                    // doInBackground and not on the main thread.
                    Response<BiligameApiResponse<List<BiligameDiscoverSection>>> response = ApiServiceFactory.createService(BiligameApiService.class)
                            .getDiscoverRank().execute();
                    if (response != null && response.isSuccessful()) {
                        BiligameApiResponse<List<BiligameDiscoverSection>> data = response.body();
                        // Only a successful, non-empty layout goes further; equals against the
                        // stored layout then decides whether anything changes.
                        if (data != null && data.isSuccess() && !ListUtils.isListEmpty(data.data)) {
                            List<BiligameDiscoverSection> cachedConfig = loadCachedDiscoverConfig(appContext);
                            // A changed layout is saved as JSON before it is returned; one equal
                            // to the stored layout returns null, so onPostExecute binds nothing.
                            if (!data.data.equals(cachedConfig)) {
                                String json = JSON.toJSONString(data.data);
                                if (!TextUtils.isEmpty(json)) {
                                    XprefManager.getSharedPreferences(appContext, "pref_key_gamecenter")
                                            .edit()
                                            .putString("pref_key_game_center_discover_config", json)
                                            .apply();
                                }
                                return data.data;
                            }
                            return null;
                        }
                    }
                    return null;
                } catch (IOException | BiliApiParseException e) {
                    // Network and parse failures are reported and end with null; the outer catch
                    // reports any other throwable the same way.
                    ErrorReporter2.report(e);
                }
            } catch (Throwable e) {
                ErrorReporter2.report(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<BiligameDiscoverSection> discoverSections) {
            deliverRank(discoverSections);
        }

        /**
         * Drops the result when the task was cancelled, got null, or the fragment is no longer
         * usable; otherwise the whole screen is bound again with the new layout.
         */
        protected void deliverRank(List<BiligameDiscoverSection> discoverSections) {
            if (isCancelled() || discoverSections == null) {
                return;
            }
            DiscoverFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            fragment.bindDiscoverData(discoverSections, refresh);
        }

        /**
         * Returns the fragment only while it is still referenced, added and its activity alive;
         * every use inside the task goes through this check.
         */
        private DiscoverFragment getFragment() {
            if (activityRef != null) {
                DiscoverFragment fragment = activityRef.get();
                if (fragment != null && fragment.isAdded() && !fragment.activityDie()) {
                    return fragment;
                }
            }
            return null;
        }
    }

    /**
     * Reads the layout that DiscoverRankTask stored; a missing, empty or unparsable string, whose
     * parse errors are swallowed, falls back to a built-in list of seven sections of types 5, 0,
     * 5, 2, 5, 5, 1, so the result is never null or empty.
     */
    private static List<BiligameDiscoverSection> loadCachedDiscoverConfig(Context context) {
        List<BiligameDiscoverSection> response = null;
        try {
            String json = XprefManager.getSharedPreferences(context, "pref_key_gamecenter")
                    .getString("pref_key_game_center_discover_config", "");
            if (!TextUtils.isEmpty(json)) {
                response = JSON.parseArray(json, BiligameDiscoverSection.class);
            }
        } catch (Throwable ignored) {
        }
        if (ListUtils.isListEmpty(response)) {
            BiligameDiscoverSection section;
            // A parsed but empty list is reused and filled; only null needs a new list.
            if (response == null) {
                response = new ArrayList<>();
            }
            section = new BiligameDiscoverSection();
            section.type = 5;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 0;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 5;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 2;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 5;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 5;
            response.add(section);

            section = new BiligameDiscoverSection();
            section.type = 1;
            response.add(section);
        }
        return response;
    }

    private void onRequestCompleted() {
        // Reporting is enabled only when the count equals expectedItemCount exactly;
        // incrementAndGet keeps the count right if callbacks arrive on different threads, and a
        // count already past the target cannot match it again unless expectedItemCount grows.
        if (completedRequests.incrementAndGet() == expectedItemCount) {
            if (adapter != null) {
                adapter.setReportEnabled(true);
            }
        }
    }
}
