/*
 * Hosts one ranking list, chosen by the "rank_type" argument, and loads it page by page with 10
 * items per page. onRecyclerViewCreated builds the list and a RankAdapter2, starts the first
 * refresh, and registers with the download manager, the event bus and the switch manager;
 * onDestroyView cancels any pending request and undoes those registrations. loadPage sends the
 * request for the current type and keeps only the latest one in currentRequest. Its callback
 * either replaces the items on a refresh or appends a page, and it moves nextPage forward. A
 * refresh also starts when the login state changes, when the fragment becomes visible after a
 * failed load, on certain bus notifications and when a load finishes. Row actions report a click
 * coded by rank type before they open details, start payment or book.
 */
package app.player;

import com.squareup.otto.Subscribe;
import tv.danmaku.android.util.StringParseUtils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.SimpleBiliGameApiCallback;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.GameListAdapter;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.biligame.widget.LazyRecyclerFragment;
import com.bilibili.biligame.widget.LoadMoreListAdapter;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;

public class SubRankFragment extends LazyRecyclerFragment implements Callback,
        DownloadStatusListener,
        ItemAdapter2.ItemListener,
        GameSwitchManager.StateChangeListener, PayDialog.PayCallback {

    /**
     * The default 0 applies when no arguments are set; only 0 to 3 map to an API call, so any
     * other value makes loadPage send nothing.
     */
    private int rankType = 0;
    /**
     * The next page number to request; it starts at 1 and is moved forward only by the data
     * callback in loadPage.
     */
    private int nextPage = 1;
    private GameListAdapter adapter;
    /**
     * The last request that was enqueued; it is canceled before a new one is sent and again in
     * onDestroyView.
     */
    private ApiCall currentRequest = null;
    /**
     * A snapshot of the login state that isLoginChanged compares against; it is refreshed at setup
     * and whenever onResume reloads.
     */
    private boolean loggedIn;

    /**
     * Set when a load fails while the list is empty and cleared when data arrives; onResume,
     * setUserVisibleCompat and onLoadStart read it to retry.
     */
    private boolean loadFailed;

    /**
     * Stores the type under "rank_type", which onCreate reads back.
     */
    static SubRankFragment newInstance(int type) {
        SubRankFragment subRankFragment = new SubRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rank_type", type);
        subRankFragment.setArguments(bundle);
        return subRankFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt("rank_type");
        }
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);

        // The whole setup is guarded: any Throwable is logged and the remaining steps are skipped,
        // including the listener registrations at the end.
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Taken here so that onResume can later tell whether the login state changed.
            loggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
            adapter = new RankAdapter2(rankType);
            adapter.setLoadMoreEnabled(false);
            // A retry reloads nextPage with refresh false, so the result is appended rather than
            // replacing the list.
            adapter.setListener(new LoadMoreListAdapter.LoadStateListener() {
                @Override
                public void onRetry() {
                    loadPage(nextPage, false);
                }

                @Override
                public void onEmptyStateChanged(boolean empty) {
                    if (empty) {
                        showEmptyImage(R.drawable.biligame_empty_play);
                    } else {
                        showContent();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GameListItemHolder.GameDividerDecoration(getContext()));
            // The cast picks the item-listener overload of setListener rather than the load-state
            // overload used just above.
            adapter.setListener((ItemAdapter2.ItemListener) this);
            // disable change animations
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            // The first load starts before the download, bus and switch listeners are registered
            // below.
            showRefresh();
            onRefresh();

            // Each registration here is undone in onDestroyView.
            GameDownloadManager.getInstance(getContext()).registerListener(this);
            GlobalEventBus.getInstance().register(this);
            GameSwitchManager.getInstance().addListener(this);
        } catch (Throwable e) {
            ExceptionLogger.logError("SubRankFragment", "", e);
        }
    }

    @Override
    protected boolean isReportable() {
        // True only after reporting has started and the home activity says the parent fragment's
        // tag is the target tab; a parent fragment must exist for this to be called.
        return reportStarted
                && getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag());
    }

    @Override
    protected String getPageName() {
        // Joins the class name and the type, so type 2 gives "app.player.SubRankFragment2";
        // onLoadStart and onLoadError build the same string.
        return SubRankFragment.class.getName() + rankType;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads when the view exists and the login state differs from the snapshot, or when
            // the fragment is visible and the last load failed. The snapshot is updated first, so
            // the next resume compares against the new state.
            if ((getView() != null && isLoginChanged()) || (getUserVisibleHint() && loadFailed)) {
                loggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
                showRefresh();
                onRefresh();
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("SubRankFragment", "", e);
        }
    }

    @Subscribe
    public void onEventRefresh(ArrayList<JavaScriptParams.NotifyInfo> infos) {
        try {
            // Ignored when the view is gone, since a refresh or scroll would need it.
            if (getView() == null || getRecyclerView() == null) return;
            if (infos == null) return;
            for (JavaScriptParams.NotifyInfo notifyInfo : infos) {
                if (notifyInfo == null) continue;

                if (notifyInfo.selected && notifyInfo.key == 1 && !ListUtils.isListEmpty(notifyInfo.messages)) {
                    if (adapter != null) {
                        for (String message : notifyInfo.messages) {
                            int id = StringParseUtils.parseInt(message);
                            if (id > 0) {
                                adapter.markBooked(id);
                            }
                        }
                    }
                } else if (notifyInfo.key == 1 || notifyInfo.key == 7) {
                    showRefresh();
                    onRefresh();
                    getRecyclerView().scrollToPosition(0);
                    break;
                }
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("SubRankFragment", "", e);
        }
    }


    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // On becoming visible, retries only when a view exists and the last load failed.
        if (isVisibleToUser) {
            try {
                if (getView() != null && loadFailed) {
                    showRefresh();
                    onRefresh();
                }
            } catch (Throwable e) {
                ExceptionLogger.logError("SubRankFragment", "", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            GameDownloadManager.getInstance(getContext()).unregisterListener(this);
            // The request is canceled and the field cleared before the bus and switch listeners
            // are removed; an already canceled request is left in place.
            if (currentRequest != null && !currentRequest.isCanceled()) {
                currentRequest.cancel();
                currentRequest = null;
            }
            GlobalEventBus.getInstance().unregister(this);
            GameSwitchManager.getInstance().removeListener(this);
        } catch (Throwable e) {
            ExceptionLogger.logError("SubRankFragment", "", e);
        }
    }

    @Override
    public void setStateListener(@NonNull IndexCallback callback) {
        // Uses the same type-to-prefix mapping as RankAdapter2.reportLabel: it clears that
        // exposure prefix in ReportHelper and then reloads page 1 as a refresh.
        String prefix = "";
        if (rankType == 0) {
            prefix = "rank-sellwell";
        } else if (rankType == 1) {
            prefix = "rank-expectation";
        } else if (rankType == 2) {
            prefix = "rank-approval";
        } else if (rankType == 3) {
            prefix = "rank-bilibili";
        }
        ReportHelper.getInstance(getContext()).clearExposedPrefix(prefix);
        loadPage(1, true);
    }

    @Override
    protected void onRetry() {
        showRefresh();
        onRefresh();
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        // Retries after a failed load if the view exists and is visible, then reports the page
        // start under the same name that getPageName builds.
        if (getView() != null && getUserVisibleHint() && loadFailed) {
            showRefresh();
            onRefresh();
        }
        if (reportStarted) {
            ReportHelper.getInstance(getContext()).onPageStart(SubRankFragment.class.getName() + rankType);
        }
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        // Reports the page stop only if reporting has started, matching onLoadStart.
        if (reportStarted) {
            ReportHelper.getInstance(getContext()).onPageStop(SubRankFragment.class.getName() + rankType);
        }
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        // Only GameListItemHolder instances get an action listener. Each handler reports a click
        // whose code and module depend on rankType, and then acts on the game.
        if (holder instanceof GameListItemHolder) {
            ((GameListItemHolder) holder).setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onDetailClick(BiligameHotGame game) {
                    if (rankType == 0) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270104")
                                .setModule("")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 1) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270504")
                                .setModule("")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 2) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270204")
                                .setModule("")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 3) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270604")
                                .setModule("track-bilibilirank")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    }
                    // The detail page opens with source 66014 for type 3 and 0 for every other
                    // type.
                    GameNavigator.openHotGameWithSource(getContext(), game, rankType == 3 ? 66014 : 0);
                }

                @Override
                public void onPayClick(BiligameHotGame game) {
                    // Payment needs a logged-in user; otherwise the login page opens with 100 and
                    // no click is reported.
                    if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        if (rankType == 0) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270103")
                                    .setModule("")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 1) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270503")
                                    .setModule("")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 2) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270203")
                                    .setModule("")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 3) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270603")
                                    .setModule("track-bilibilirank")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();

                        }
                        // This fragment is the pay callback, so a successful payment reaches
                        // onPaySuccess and marks the game as purchased.
                        PayDialog payDialog = new PayDialog(getActivity(), game);
                        payDialog.setPayCallback(SubRankFragment.this);
                        payDialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo info) {
                    // Only reports the click; nothing in this handler starts the download.
                    if (rankType == 0) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270102")
                                .setModule("track-sellwellrank-dl")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 1) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270502")
                                .setModule("track-expectationrank-dl")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 2) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1270202")
                                .setModule("track-approvalrank-dl")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    } else if (rankType == 3) {
                        // For type 3, the report code depends on whether the action button
                        // currently shows the update status text.
                        if (((GameListItemHolder) holder).actionButton.getText().equals(getContext().getString(R.string.game_status_text_update))) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270606")
                                    .setModule("track-bilibilirank")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270602")
                                    .setModule("track-bilibilirank")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        }
                    }

                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    // The click is reported only when handleBooking returns true.
                    if (GameStatusUtils.handleBooking(getContext(), game, SubRankFragment.this)) {
                        if (rankType == 0) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270101")
                                    .setModule("track-sellwellrank-booking")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 1) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270501")
                                    .setModule("track-expectationrank-booking")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 2) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270201")
                                    .setModule("track-approvalrank-booking")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else if (rankType == 3) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1270601")
                                    .setModule("track-bilibilirank")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        }
                    }
                }
            });
        }
    }

    /**
     * page is the page number to fetch; refresh true asks the callback to replace the items
     * instead of appending.
     */
    private void loadPage(final int page, final boolean refresh) {
        // Cancels the earlier request so that only the newest request stays pending.
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }

        SimpleBiliGameApiCallback callback =
                new SimpleBiliGameApiCallback<BiligamePage<BiligameMainGame>>() {
                    @Override
                    public void onDataReceived(BiligamePage<BiligameMainGame> data, boolean fromCache) {
                        // Clears the loading flag first, so every outcome below starts from a
                        // settled refresh state.
                        checkRefreshing();
                        loadFailed = false;
                        // A null list counts as a failure. If the list is empty, a full-page error
                        // is shown, with the text chosen by the network state, and loadFailed is
                        // set; otherwise an inline error row is shown.
                        if (data.list == null) {
                            if (adapter.isEmpty()) {
                                if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                                    showError(R.string.biligame_network_error);
                                } else {
                                    showError(R.string.biligame_network_none);
                                }
                                loadFailed = true;
                            } else {
                                adapter.showError();
                            }
                        } else if (data.list.isEmpty()) {
                            // "No more" is shown only for a network response, so an empty cache
                            // result does not end the list.
                            if (!fromCache) {
                                adapter.showNoMore();
                            }
                        } else {
                            // cached data for a page the adapter already holds is ignored
                            if (fromCache && adapter.hasPage(page)) {
                                cancel();
                            } else {
                                // Links are prefetched for each page that is actually used, before
                                // the items reach the adapter.
                                GameDownloadManager.getInstance(getContext()).prefetchMultiGameLinks(data.list);

                                // A refresh without cached data replaces the items from page 1 and
                                // sets nextPage to page + 1. Otherwise the page is appended when
                                // page <= nextPage, and nextPage moves on only when they are
                                // equal: with nextPage 3, page 3 moves it to 4. Page 5 would be
                                // dropped, and the return also skips hideLoading.
                                if (refresh && getCachedData() == null) {
                                    adapter.replaceItems(1, data.list);
                                    nextPage = page + 1;
                                } else if (nextPage >= page) {
                                    if (nextPage == page) nextPage++;
                                    adapter.appendItems(page, data.list);
                                } else {
                                    return;
                                }
                                adapter.hideLoading();
                                showContent();
                            }
                        }
                    }

                    @Override
                    public void onErrorReceived(Throwable t, boolean fromCache) {
                        // Uses the same split as a null list: a full-page error and loadFailed
                        // when nothing is shown, otherwise an inline error row. The no-network
                        // text is chosen from the exception.
                        try {
                            checkRefreshing();
                            if (adapter.isEmpty()) {
                                if (ListUtils.isNoNetworkException(t)) {
                                    showError(R.string.biligame_network_none);
                                } else {
                                    showError(R.string.biligame_network_error);
                                }
                                loadFailed = true;
                            } else {
                                adapter.showError();
                            }
                        } catch (Throwable e) {
                            ExceptionLogger.logError("SubRankFragment", "doRequest onError", e);
                        }
                    }
                };

        GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> call = null;
        // Each type 0 to 3 maps to its own endpoint with 10 items per page; any other type leaves
        // call null.
        if (rankType == 0) {
            call = getApiService().getRankHot(page, 10);
        }
        if (rankType == 1) {
            call = getApiService().getRankOrder(page, 10);
        }
        if (rankType == 2) {
            call = getApiService().getRankTop(page, 10);
        }
        if (rankType == 3) {
            call = getApiService().getRankBIndex(page, 10);
        }
        // With no call, nothing is enqueued and currentRequest keeps its previous value.
        if (call != null) {
            call.enqueue(callback);
            currentRequest = call;
        }
    }

    @Override
    public void onDownloadPaused(DownloadInfo info) {
        adapter.onDownloadChanged(info);
    }

    @Override
    public void onDownloadStopped(DownloadInfo info) {
        adapter.onDownloadChanged(info);
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        adapter.onDownloadChanged(info);
    }

    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        adapter.onDownloadChanged(info);
    }

    @Override
    public void onSelect(int target) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean canHandle(int id) {
        // Reports the click for the given id with one code for type 3, one for type 2 and a shared
        // code for all other types; it always returns false.
        if (rankType == 3) {
            ReportHelper.getInstance(getContext())
                    .setGaData("1270605")
                    .setModule("track-bilibilirank")
                    .setValue(String.valueOf(id))
                    .reportClick();
        } else if (rankType == 2) {
            ReportHelper.getInstance(getContext())
                    .setGaData("1270205")
                    .setModule("")
                    .setValue(String.valueOf(id))
                    .reportClick();
        } else {
            ReportHelper.getInstance(getContext())
                    .setGaData("1270505")
                    .setModule("")
                    .setValue(String.valueOf(id))
                    .reportClick();
        }
        return false;
    }

    @Override
    public void onPaySuccess(int gameId, String orderId, String gameBaseId) {
        // Marks the purchase by gameId; orderId and gameBaseId are not used.
        adapter.markPurchased(gameId);
    }

    @Override
    public void onPayFailed(int errorCode) {

    }

    private boolean isLoginChanged() {
        // True when the login state differs from the snapshot last taken in onRecyclerViewCreated
        // or onResume.
        return loggedIn != BiliAccount.getInstance(getContext()).isLoggedIn();
    }

    @Override
    public void onLoadFinish() {
        super.onLoadFinish();
        // Does nothing once the view is gone; otherwise it fully refreshes and returns to the top.
        if (getView() == null || getRecyclerView() == null) return;
        showRefresh();
        onRefresh();
        getRecyclerView().scrollToPosition(0);
    }

    @Override
    public void onSwitchChanged(boolean ready, boolean enabled) {
        // The adapter refreshes only when the switch reports ready; the enabled flag is ignored.
        if (ready) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

}
