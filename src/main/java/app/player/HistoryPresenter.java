/*
 * Loads the viewing history for each tab through HistoryStorage and pushes the results into a
 * HistoryContract.View2. Each request first cancels the previous CancellationTokenSource and takes
 * a fresh one. Results come back through refreshCallback (first page, delete, clear) or through
 * loadMoreCallback (next pages). Loaded lists are cached per tab in listCache, and the shown list
 * is kept in currentList. cachedList holds what renderView shows when no account is logged in.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.history.model.HistoryData;
import com.bilibili.app.history.model.HistoryList;
import com.bilibili.app.history.storage.HistoryStorage;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.CancellationTokenSource;
import tv.danmaku.android.log.BLog;

public class HistoryPresenter implements HistoryContract.Presenter {
    /**
     * Shown by renderView only when logged out; it is replaced through updateLists and emptied by
     * resetState.
     */
    @NonNull
    private HistoryList cachedList = new HistoryList();
    /**
     * Set while a next-page request is in flight, so loadMore starts only one at a time; each way
     * loadMoreCallback finishes clears it.
     */
    private boolean loading;

    private List<HistoryData.Tab> defaultTabs = Arrays.asList(
            new HistoryData.Tab("all", AppHolder.getApplication().getString(R.string.history_tab_category_all)),
            new HistoryData.Tab("archive", AppHolder.getApplication().getString(R.string.history_tab_category_video)),
            new HistoryData.Tab("live", AppHolder.getApplication().getString(R.string.history_tab_category_live)),
            new HistoryData.Tab("article", AppHolder.getApplication().getString(R.string.history_tab_category_column))
    );

    private HashMap<String, HistoryList> listCache = new HashMap<>();//local cache to distinguish different tab


    @NonNull
    private HistoryList currentList = new HistoryList();
    private String currentTab = "all";

    @NonNull
    private CancellationTokenSource requestTask = new CancellationTokenSource();

    private HistoryStorage.LoadCallback<HistoryList> refreshCallback = new HistoryStorage.LoadCallback<HistoryList>() {

        @Override
        public boolean isCancelled() {
            return view.getActivity() == null;
        }

        @Override
        public void onError(Exception e) {
            refreshUi();
            showError(e);
        }

        @Override
        public void onLoaded(@NonNull HistoryList cached) {
            // A source of 0 takes this branch: the loaded list becomes the current tab's list, and
            // cachedList is left as it was.
            if (cached.source == 0) {
                updateLists(cached, cachedList, false);
                refreshUi();

                // An empty result fetches the "all" tab only when no other tab has cached items
                // either; for example, an archive tab cached with 3 items gives a count of 3 and
                // skips the fetch.
                if (cached.getSize() == 0) {
                    int cachedCount = 0;
                    try {
                        cachedCount = countCachedItems();
                    } catch (IllegalArgumentException e) {
                        ErrorLogger.logError(e);
                    }
                    if (cachedCount <= 0) {
                        loadPage(1);
                    }
                }
            } else {
                // Any other source keeps the current list, storing it again under the current tab,
                // and makes the loaded list the new cachedList.
                updateLists(currentList, cached, false);
                refreshUi();
            }
        }

        @Override
        public void onPairLoaded(@NonNull HistoryList data, @NonNull HistoryList loaded, int loadPage) {
            // loadPage(1) targets the "all" tab. For page 1, an empty full list hides the list and
            // resets the state without calling refreshUi, and a non-empty one changes nothing
            // here.
            if (loadPage == 1) {
                if (data.isEmpty()) {// the full history came back empty
                    view.setListVisible(false);
                    resetState();
                    BLog.d("HistoryPresenter", "ALL DATE IS EMPTY");
                }
            } else {
                // Any other page stores data with hasNextPage recomputed from its size, and makes
                // loaded the new cachedList.
                updateLists(data, loaded, true);
                refreshUi();
            }
        }
    };


    HistoryStorage.LoadMoreCallback<HistoryList> loadMoreCallback = new HistoryStorage.LoadMoreCallback<HistoryList>() {

        @Override
        public boolean isCancelled() {
            // Clearing loading here keeps a cancelled request from blocking every later loadMore.
            boolean notFound = view.getActivity() == null;
            if (notFound) {
                loading = false;
            }
            return notFound;
        }

        @Override
        public void onError(Exception e) {
            loading = false;
            view.showLoadError();
        }

        @Override
        public void onMoreLoaded(@NonNull HistoryList data) {
            loading = false;
            // A page of fewer than 20 items ends paging; the cursor moves to the end of this page
            // for the next request.
            currentList.hasNextPage = hasFullPage(data);
            currentList.cursor = data.cursor;
            currentList.addAll(data);

            currentList.sort();
            currentList.groupByDate();
            showPage(data);
        }
    };

    private final HistoryContract.View2 view;
    private final HistoryStorage historyStorage;

    public HistoryPresenter(@NonNull HistoryContract.View2 view) {
        historyStorage = new HistoryStorage(AppHolder.getApplication());
        this.view = view;
        resetState();
    }

    @Override
    public void refresh(boolean noClear) {
        if (!noClear) {
            view.showList(currentList);
            view.showLoading();
        }
        // Any value other than 1 makes loadPage request currentTab; 20 is passed here.
        loadPage(20);
    }

    @Override
    public void loadMore() {
        // Ignored while a page request is running, or when the last page came back short.
        if (!loading && currentList.hasNextPage) {
            loading = true;
            cancelRequest();
            historyStorage.loadMoreHistory(currentList.cursor.lastOid, currentList.cursor.lastType, 20,
                    currentTab, loadMoreCallback, requestTask);
        }
    }

    @Override
    public void deleteItems(@NonNull HistoryList deleteList) {
        view.showLoading();
        cancelRequest();
        // Both branches report back through refreshCallback, so the list is redrawn from the
        // storage result.
        if (deleteList.isSelectedForAll()) {
            historyStorage.clearHistory(deleteList, refreshCallback, requestTask);
        } else {
            historyStorage.deleteHistory(deleteList, refreshCallback, requestTask);
        }
    }


    private void updateLists(@NonNull HistoryList data, @NonNull HistoryList cached, boolean isNew) {
        storeList(data, isNew);
        cachedList = cached;
    }

    private void refreshUi() {
        view.hideRefreshing();
        view.stopRefreshing();
        renderView();
    }

    private void showPage(@NonNull HistoryList data) {
        view.hideLoading();
        boolean showLoadMore = hasFullPage(data);
        if (showLoadMore) {
            view.showLoadMore();
        } else {
            view.hideLoadMore();
        }
    }


    private void renderView() {
        if (isLoggedIn()) {
            if (currentList.tabList == null || currentList.tabList.isEmpty()) {
                view.showTabs(defaultTabs);
            } else {
                view.showTabs(currentList.tabList);
            }

            // On an empty list the empty view shows; the list itself stays visible on every tab
            // except "all".
            if (currentList.isEmpty()) {
                view.setEmptyVisible(true);
                if ("all".equals(currentTab)) {
                    view.setListVisible(false);
                } else {
                    view.setListVisible(true);
                }
            } else {
                view.showList(currentList);
                view.setListVisible(true);
                if (currentList.hasNextPage) {
                    view.showLoadMore();
                } else {
                    view.hideLoadMore();
                }
            }
        } else {
            view.setListVisible(false);
            if (cachedList.isEmpty()) {
                view.setEmptyVisible(false);
            } else {
                view.showList(cachedList);
                view.setCachedVisible(true);
                view.hideLoadMore();
            }
        }
    }

    @Override
    public void reload() {
        // Clears every tab cache and goes back to "all", then refreshes with the list still held
        // in currentList.
        resetState();
        refresh(false);
    }

    @Override
    public void setTab(String tab) {
        currentTab = tab;
        // Restores the tab's last stored list, or a fresh HistoryList for that tab, so something
        // is shown before the request returns.
        currentList = getCachedList();
        refresh(false);
    }

    private void resetState() {
        listCache.clear();
        cachedList = new HistoryList();
        currentTab = "all";
    }

    private boolean isLoggedIn() {
        return BiliAccount.getInstance(AppHolder.getApplication()).isLoggedIn();
    }

    private void showError(Throwable error) {
        String tip;
        if (error instanceof BiliApiException) {
            BiliApiException apiException = (BiliApiException) error;
            int code = apiException.mCode;
            tip = apiException.getMessage();
            if (TextUtils.isEmpty(tip)) {
                tip = AppHolder.getApplication().getString(R.string.history_tip_request_error_code, code);
            }
        } else {
            tip = AppHolder.getApplication().getString(R.string.history_tip_request_failed);
        }
        view.showMessage(tip);
    }

    private boolean hasFullPage(@NonNull HistoryList data) {
        // 20 matches the page size loadMore requests, so 20 items means another page may exist and
        // 19 means the end.
        return data.getSize() >= 20;
    }


    @NonNull
    private HistoryList getCachedList() {
        HistoryList cached = listCache.get(currentTab);
        return cached == null ? new HistoryList(currentTab) : cached;
    }


    private void storeList(HistoryList newList, boolean checkFullPage) {
        if (checkFullPage) {
            newList.hasNextPage = hasFullPage(newList);
        }
        listCache.put(currentTab, newList);
        currentList = newList;
    }

    // item count over all cached tabs, not counting the "all" tab
    private int countCachedItems() {
        // For example, all=5, archive=3 and live=2 sum to 10, and subtracting the "all" list
        // leaves 5.
        int cachedCount = 0;
        for (Map.Entry<String, HistoryList> item : listCache.entrySet()) {
            cachedCount += item.getValue().getSize();
        }

        HistoryList list = listCache.get("all");
        return list != null ? cachedCount - list.getSize() : cachedCount;
    }

    private void loadPage(int loadPage) {
        cancelRequest();
        // Page 1 always fetches the "all" tab; any other value fetches currentTab.
        String tab = loadPage == 1 ? "all" : currentTab;
        historyStorage.loadHistory(0, 0, loadPage, tab, refreshCallback, requestTask);
    }

    private void cancelRequest() {
        // Exceptions from cancelling the old token are ignored; a fresh source is created either
        // way, so the next request is never handed a cancelled token.
        try {
            if (!requestTask.isCancellationRequested()) {
                requestTask.cancel();
            }
        } catch (Exception ignored) {

        }
        requestTask = new CancellationTokenSource();
    }


    @Override
    public String getCurrentTab() {
        return currentTab;
    }
}
