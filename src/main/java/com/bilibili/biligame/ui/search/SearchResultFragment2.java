/*
 * Shows search results for one keyword: a short list of matching games, then strategy articles and
 * videos that load page by page while scrolling. loadFirstPage sends the games and strategy
 * requests in parallel; each reply passes through checkBothLoaded, and only the second shows the
 * empty image, an error, or the filled adapter. Later strategy pages come from loadPage, which the
 * scroll listener drives through loadState and nextPage. Download events, bus notices, login
 * results and pay results either update game rows in place or reload the first page.
 */
package com.bilibili.biligame.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ApiServiceFactory;
import app.player.Callback;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.DownloadStatusListener;
import app.player.EndlessScrollListener;
import app.player.ErrorLogger;
import app.player.GlobalEventBus;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.ListUtils;
import app.player.ParamParser2;
import app.player.R;
import app.player.SafeClickListener;
import com.squareup.otto.Subscribe;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.BiligameSearchGame;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchResultFragment2 extends com.bilibili.biligame.widget.ContentFragment implements Callback,
        DownloadStatusListener, ItemAdapter2.ItemListener, GameSwitchManager.ForceRefreshMarker, GameSwitchManager.StateChangeListener, PayDialog.PayCallback {
    //关键字
    private String keyword;
    private SearchResultAdapter adapter;
    /**
     * Counts first-page replies. It is reset to 0 before every loadFirstPage, so checkBothLoaded
     * acts on the second reply of that round.
     */
    private AtomicInteger mCount = new AtomicInteger(0);
    /**
     * Latest successful first-page results; they are only overwritten on success.
     */
    private BiligamePage<BiligameSearchGame> searchGames;
    private BiligamePage<BiligameStrategyPage> strategyGames;
    //攻略游戏下一页页码
    private int nextPage = 1;
    //翻页加载状态：3 可加载，0 加载中，1 没有更多，2 加载失败
    private int loadState = 3;

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    /**
     * The keyword travels in the arguments, so a recreated fragment still has it.
     */
    public static SearchResultFragment2 newInstance(String keyword) {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        Bundle bundle = new Bundle(1);
        bundle.putString("key_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The arguments supply the initial keyword; a saved state read in onBindContentView
            // takes precedence.
            keyword = args.getString("key_keyword");
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, container, false);
    }

    @Override
    public void onBindContentView(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("key_keyword");
        }
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Constructed with 3, the same number loadFirstPage asks for as the games page size.
        adapter = new SearchResultAdapter(3);
        adapter.setListener(this);
        adapter.setKeyword(this.keyword);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new GameListItemHolder.GameDividerDecoration(getContext()));
        //分隔条:游戏/攻略
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                int type = viewHolder.getItemViewType();
                // View types 0, 3 and 4 get the biligame_dip_12 top offset that separates the
                // sections; other types get no extra offset.
                if (type == 0 || type == 3) {
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);
                } else if (type == 4) {
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);
                }
            }
        });

        //翻页加载攻略游戏
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Change animations are turned off, so rows updated in place, such as by download events,
        // are redrawn without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMoreAt(int position) {
                super.onLoadMoreAt(position);
                // Load-more is not triggered for positions 0 and 1.
                if (position > 1) {
                    // Only one page request is out at a time. State 3 starts the next page, 2
                    // retries the same nextPage after a failure, 1 only shows the no-more footer
                    // again, and 0 keeps the loading footer while a request is pending.
                    if (loadState == 3) {
                        loadState = 0;
                        adapter.showLoading();
                        loadPage(keyword, nextPage);
                    } else if (loadState == 2) {
                        adapter.showLoading();
                        loadPage(keyword, nextPage);
                        loadState = 0;
                    } else if (loadState == 1) {
                        adapter.showNoMore();
                    } else if (loadState == 0) {
                        adapter.showLoading();
                    }
                }
            }
        });
        // Registered here and unregistered in onSafeDestroyView, so download and bus events reach
        // only a live view.
        GameDownloadManager.getInstance(getActivity()).registerListener(this);
        //订阅
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected void reload() {
        // Resetting the counter makes the next two replies count as a fresh pair.
        if (keyword != null) {
            showLoading();
            mCount.set(0);
            loadFirstPage(keyword);
        }
    }

    @Override
    public void onSafeDestroyView() {
        // Balances the registration made in onBindContentView.
        super.onSafeDestroyView();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            GameDownloadManager.getInstance(activity).unregisterListener(this);
            GameDownloadManager.getInstance(activity).unbind(activity);
        }
        //取消订阅
        GlobalEventBus.getInstance().unregister(this);
        ReportHelper.getInstance(getContext()).clearExposedPrefix("search");
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifyList) {
        try {
            if (!isAdded()) {
                return;
            }
            if (notifyList != null) {
                for (JavaScriptParams.NotifyInfo notifyInfo : notifyList) {
                    if (notifyInfo != null) {
                        // A selected key-1 notice with messages marks each game id that parses to
                        // a positive number as booked, without reloading.
                        if (notifyInfo.selected && notifyInfo.key == 1 && !ListUtils.isListEmpty(notifyInfo.messages)) {
                            if (adapter != null) {
                                for (String gsid : notifyInfo.messages) {
                                    int id = ParamParser2.parseInt(gsid);
                                    if (id > 0) {
                                        adapter.markGameBooked(id);
                                    }
                                }
                            }
                        } else if (notifyInfo.key == 100 || notifyInfo.key == 1 || notifyInfo.key == 7) {
                            // Keys 100 and 7, and a key-1 notice that is unselected or has no
                            // messages, reload the first page instead, and the first such notice
                            // ends the loop.
                            if (keyword != null) {
                                mCount.set(0);
                                loadFirstPage(keyword);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(this, "onEventNotify", e);
        }
    }


    @Override
    public void onSafeSaveInstanceState(@NonNull Bundle outState) {
        super.onSafeSaveInstanceState(outState);
        outState.putString("key_keyword", keyword);
    }

    @Override
    public void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one onPayClick passes to GameNavigator.openLogin. After a
        // successful login while visible, the first page is reloaded.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (isVisible()) {
                BiliAccount account = BiliAccount.getInstance(getContext());
                if (account.isLoggedIn()) {
                    if (keyword != null) {
                        mCount.set(0);
                        loadFirstPage(keyword);
                    }
                }
            }
        }
    }

    /**
     * A forced refresh reuses reload, which shows loading and resets the counter.
     */
    public void onForceRefresh() {
        reload();
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        final Activity act = getActivity();
        // The listeners capture act, so none are attached once the activity is gone.
        if (act == null || activityDie()) {
            return;
        }

        if (holder instanceof GameListItemHolder) {
            ((GameListItemHolder) holder).setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onPayClick(BiligameHotGame item) {
                    // Paying requires a logged-in account; otherwise the login screen opens with
                    // request code 100.
                    if (BiliAccount.getInstance(act).isLoggedIn()) {
                        PayDialog payDialog = new PayDialog(act, item);
                        payDialog.setPayCallback(SearchResultFragment2.this);
                        payDialog.show();
                    } else {
                        GameNavigator.openLogin(act, 100);
                    }
                }

                @Override
                public void onBookClick(BiligameHotGame item) {
                    GameStatusUtils.handleBooking(act, item, SearchResultFragment2.this);
                }

                @Override
                public void onDetailClick(BiligameHotGame item) {
                    // A click report is sent only for items that isFromSourceFour accepts; the
                    // detail page opens with source 66008 either way.
                    if (GameStatusUtils.isFromSourceFour(item)) {
                        ReportHelper.getInstance(getContext()).setGaData("1030106")
                                .setModule("")
                                .setValue(String.valueOf(item.gameBaseId))
                                .reportClick();
                    }
                    GameNavigator.openHotGameWithSource(act, item, 66008);
                }
            });
        } else if (holder instanceof SearchResultAdapter.FooterViewHolder) {
            // The footer opens the full game search for the same keyword.
            holder.itemView.setOnClickListener(new SafeClickListener(v -> {
                GameNavigator.openMoreSearchGames(act, keyword);
            }));
        } else if (holder instanceof SearchResultAdapter.StrategyViewHolder) {
            //点击事件处理
            SearchResultAdapter.StrategyViewHolder viewHolder = (SearchResultAdapter.StrategyViewHolder) holder;
            SafeClickListener strategyListener = new SafeClickListener(v -> {
                // The clicked view's tag must hold its BiligameStrategyPage, or the click is
                // ignored. contentType 2 opens a video and sends a PV request, 1 opens an article,
                // and other types do nothing.
                Object tag = v.getTag();
                if (tag != null && tag instanceof BiligameStrategyPage) {
                    BiligameStrategyPage page = (BiligameStrategyPage) tag;
                    if (page.contentType == 2) {
                        GameNavigator.openVideo(act, page.avId);
                        //视频PV/攻略PV
                        getApiService().addStrategyPV()
                                .enqueue();
                    } else if (page.contentType == 1) {
                        GameNavigator.openStrategyDetail(act, page.articleId, page.strategyId);
                    }
                }
            });
            // The cover, title, summary and play icon share one listener, so each of these views
            // needs the page tag set.
            viewHolder.articleCover.setOnClickListener(strategyListener);
            viewHolder.articleTitle.setOnClickListener(strategyListener);
            viewHolder.articleSummary.setOnClickListener(strategyListener);
            viewHolder.playIcon.setOnClickListener(strategyListener);
            // The avatar and the name both open the author's user center.
            SafeClickListener userListener = new SafeClickListener(v -> {
                Object tag = v.getTag();
                if (tag != null && tag instanceof BiligameStrategyPage) {
                    BiligameStrategyPage page = (BiligameStrategyPage) tag;
                    GameNavigator.openUserCenterById(act, page.userId);
                }
            });
            viewHolder.userAvatar.setOnClickListener(userListener);
            viewHolder.userName.setOnClickListener(userListener);
        }
    }

    /**
     * 支付成功
     */
    @Override
    public void onPaySuccess(int gameBaseId, String orderNo, String extra) {
        // The purchased game's row is updated in place rather than by reloading.
        adapter.markGamePurchased(gameBaseId);
    }

    @Override
    public void onPayFailed(int state) {
        //do nothing
    }

    @Override
    public void onSelect(int position) {
        //do nothing
    }

    @Override
    public void refresh() {
        //do nothing
    }

    @Override
    public boolean canHandle(int position) {
        return false;
    }

    @Override
    public void onDownloadPaused(DownloadInfo dl) {
        // Paused, stopped, failed and removed downloads each update the matching game row.
        adapter.updateGameByDownload(dl);
    }

    @Override
    public void onDownloadStopped(DownloadInfo dl) {
        adapter.updateGameByDownload(dl);
    }

    @Override
    public void onDownloadFailed(DownloadInfo dl) {
        adapter.updateGameByDownload(dl);
    }

    @Override
    public void onDownloadRemoved(DownloadInfo dl) {
        adapter.updateGameByDownload(dl);
    }

    @Override
    public void onSwitchChanged(boolean newState, boolean byUser) {
        // Rows are refreshed only when the switch turns on and the page is not showing its loading
        // state.
        if (newState && adapter != null && !isLoadingShowing()) {
            adapter.refresh();
        }
    }

    /**
     * 判断游戏/攻略数据是否加载完毕
     */
    private void checkBothLoaded() {
        // Example: games succeed first (count 1, nothing shown), then strategies fail (count 2).
        // On a first load strategyGames is still null, so the network error is shown.
        if (mCount.incrementAndGet() >= 2) {
            if (searchGames != null && strategyGames != null) {
                // The empty image appears only when both lists are empty; a single non-empty list
                // is enough to show content.
                if (ListUtils.isListEmpty(searchGames.list) && ListUtils.isListEmpty(strategyGames.list)) {
                    showEmptyImage(R.drawable.biligame_empty_search);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !ListUtils.isListEmpty(searchGames.list)) {
                        GameDownloadManager.getInstance(activity).prefetchMultiGameLinks(searchGames.list);
                    }
                    showContent();
                    adapter.setGames(searchGames.list, searchGames.totalCount);
                    adapter.setStrategyPages(strategyGames.list);
                    // A strategy page shorter than the 20 items requested means there are no
                    // further pages; a full page lets scrolling load more.
                    if (ListUtils.isListEmpty(strategyGames.list) || strategyGames.list.size() < 20) {
                        adapter.showNoMore();
                        loadState = 1;
                    } else {
                        loadState = 3;
                    }
                    // Page 1 came from loadFirstPage, so paging continues from 2.
                    nextPage = 2;
                }
            } else {
                showError(R.string.biligame_network_error);
            }
        }
    }

    /**
     * 首页加载
     */
    private void loadFirstPage(@NonNull String keyword) {
        // The games and strategy requests run in parallel. Each reports to checkBothLoaded, and a
        // response arriving after the view is gone is dropped without being counted.
        ApiServiceFactory.createService(BiligameApiService.class).getSearchGameListByKeyword(keyword, 1, 3)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePage<BiligameSearchGame>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<BiligameSearchGame>> obj) {
                        if (getView() == null) {
                            return;
                        }
                        // A failed response still counts toward the pair and leaves searchGames
                        // unchanged.
                        if (obj.isSuccess()) {
                            searchGames = obj.data;
                        }
                        checkBothLoaded();
                    }
                    @Override
                    public void onError(Throwable t) {
                        if (getView() == null) {
                            return;
                        }
                        checkBothLoaded();
                    }
                });
        ApiServiceFactory.createService(BiligameApiService.class).getStrategyGameListByKeyword(keyword, 1, 20)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePage<BiligameStrategyPage>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<BiligameStrategyPage>> obj) {
                        if (getView() == null) {
                            return;
                        }
                        if (obj.isSuccess() && obj.data != null) {
                            strategyGames = obj.data;
                            checkBothLoaded();
                        } else {
                            checkBothLoaded();
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        if (getView() == null) {
                            return;
                        }
                        checkBothLoaded();
                    }
                });
    }

    /**
     * 分页加载
     */
    private void loadPage(String keyword, final int page) {
        ApiServiceFactory.createService(BiligameApiService.class).getStrategyGameListByKeyword(keyword, page, 20)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePage<BiligameStrategyPage>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<BiligameStrategyPage>> obj) {
                        // Replies for a page other than nextPage are ignored, so an outdated reply
                        // cannot append a page twice. Example: with nextPage 2, a page-2 success
                        // appends its items and moves nextPage to 3, and a full page of 20 sets
                        // loadState back to 3.
                        if (!isVisible() || page != nextPage) {
                            return;
                        }
                        if (obj.isSuccess() && obj.data != null) {
                            nextPage++;
                            adapter.appendStrategyPages(obj.data.list);
                            if (!ListUtils.isListEmpty(obj.data.list) && obj.data.list.size() >= 20) {
                                loadState = 3;
                                adapter.hideLoading();
                            } else {
                                loadState = 1;
                                adapter.showNoMore();
                            }
                        } else {
                            // A failed page sets state 2, so the next scroll retries the same
                            // nextPage.
                            loadState = 2;
                            adapter.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (!isVisible() || page != nextPage) {
                            return;
                        }
                        loadState = 2;
                        adapter.showError();
                    }
                });
    }
}
