/*
 * Routes watch-history reads and edits either to the remote store or to the on-device player
 * database, depending on whether an account is signed in. Every public method does its work in a
 * Bolts background task and hands the outcome to the callback in a continuation on the UI thread,
 * checking the callback's isCancelled before and after the background step. Full loads travel as a
 * pair, first cloud and second local, with the unused side an empty list. Each
 * CancellationTokenSource passed in is cancelled once its request ends, so it serves one request
 * only.
 */
package com.bilibili.app.history.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.model.HistoryLiveStatusMerger;
import com.bilibili.app.history.model.HistoryList;
import com.bilibili.app.history.model.LiveStatus;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class HistoryStorage {

    /**
     * Receives full loads and the outcome of clear and delete; onPairLoaded, onLoaded and onError
     * run on the UI thread, while isCancelled is also polled from the background thread.
     */
    public interface LoadCallback<T> {

        /**
         * cloud and local are never null: missing lists are replaced by empty ones first. type
         * echoes the requested type on the cloud path and is always 0 on the local path.
         */
        void onPairLoaded(@NonNull T cloud, @NonNull T local, int type);

        void onLoaded(@NonNull T data);

        void onError(Exception e);

        boolean isCancelled();
    }

    /**
     * Used for paging: onMoreLoaded gets only the next page, not an accumulated list.
     */
    public interface LoadMoreCallback<T> {

        void onMoreLoaded(@NonNull T data);

        void onError(Exception e);

        boolean isCancelled();
    }

    private Context context;

    private PlayerDbHistoryStorage localStore;
    private HistoryCloudStorage cloudStore;

    /**
     * Both stores are built eagerly; the local one keeps only the application context.
     */
    public HistoryStorage(Context context) {
        this.context = context;

        this.cloudStore = new HistoryCloudStorage(context);
        this.localStore = new PlayerDbHistoryStorage(context);
    }

    /**
     * Login is checked once here to pick the path; the signed-out path ignores page, pageSize,
     * type, businessType and session, and always reads one fixed window of 100 items per content
     * type.
     */
    public void loadHistory(int page, int pageSize, int type, String businessType,
                            LoadCallback<HistoryList> callback, CancellationTokenSource session) {
        if (isLoggedIn()) {
            loadCloudHistory(page, pageSize, type, businessType, callback, session);
        } else {
            loadLocalHistory(callback);
        }
    }

    private void loadCloudHistory(int page, int pageSize, int type, String businessType,
                                  LoadCallback<HistoryList> callback, CancellationTokenSource session) {
        // Both stages carry the session token; once that token is cancelled, Bolts does not run a
        // continuation bound to it, so cancelling also suppresses every callback.
        Task.callInBackground(() -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            HistoryList cloudHistory = null;
            // Login is read again on the background thread: if the account signed out after
            // loadHistory chose this path, an empty cloud list is delivered and no request is
            // made.
            if (isLoggedIn()) {
                BLog.d("HistoryStorage", "read cloud sync begin");
                cloudHistory = cloudStore.fetchHistoryList(page, pageSize, type, businessType);
            }
            // Sorting precedes grouping, and a null response becomes an empty list so the
            // callback's non-null contract holds.
            if (cloudHistory != null) {
                cloudHistory.sort();
                cloudHistory.groupByDate();
            } else {
                cloudHistory = new HistoryList();
            }
            return new Pair<>(cloudHistory, new HistoryList());
        }, session.getToken()).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            // An exception thrown in the background stage, such as a failed request, reaches the
            // callback through onError.
            if (task.isFaulted()) {
                BLog.d("HistoryStorage", "read async failed");
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else if (task.isCompleted()) {
                BLog.d("HistoryStorage", "read async success");
                Pair<HistoryList, HistoryList> pair = task.getResult();
                if (callback != null) {
                    callback.onPairLoaded(pair.first, pair.second, type);
                }
            }
            // Cancelling after delivery marks the session finished; a task started later with this
            // token would be cancelled before running.
            session.cancel();
            return null;
        }, Task.UI_THREAD_EXECUTOR, session.getToken());
    }

    /**
     * Three stages: read the player database, then on a background executor attach live-room
     * status to live items, then deliver on the UI thread. No session is involved, so only the
     * callback's isCancelled can stop it.
     */
    private void loadLocalHistory(LoadCallback<HistoryList> callback) {
        Task.callInBackground(() -> {
            if (callback != null && callback.isCancelled()) {
                return null;
            }
            BLog.d("HistoryStorage", "read local begin");
            // Page 1 with size 100 is applied to each of the four content types, so up to 400
            // items may come back; limitSize(100) after sorting keeps 100 of them.
            HistoryList localHistory = localStore.getHistory(1, 100);
            if (localHistory != null) {
                localHistory.sort();
                localHistory.limitSize(100);
                localHistory.groupByDate();
            } else {
                localHistory = new HistoryList();
            }
            return new Pair<>(new HistoryList(), localHistory);
        }).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                return null;
            }
            // Rethrowing keeps a read failure as a fault of this stage, so the final stage reports
            // it via onError instead of reading a null pair.
            if (task.isFaulted()) {
                throw task.getError();
            }
            Pair<HistoryList, HistoryList> pair = task.getResult();
            // Live status is requested from the remote store even while signed out; a null status
            // list leaves the live items as read from the database.
            List<HistoryItem> liveList = pair.second.getItemListWithType("live");
            if (liveList.size() > 0) {
                List<LiveStatus> statusList = cloudStore.fetchLiveStatus(liveList);
                if (statusList != null) {
                    HistoryLiveStatusMerger.fillLiveStatus(liveList, statusList);
                }
            }
            return pair;
        }, Task.BACKGROUND_EXECUTOR).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                return null;
            }
            if (task.isFaulted()) {
                BLog.d("HistoryStorage", "read async failed");
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else if (task.isCompleted()) {
                BLog.d("HistoryStorage", "read async success");
                Pair<HistoryList, HistoryList> pair = task.getResult();
                if (callback != null) {
                    // The local path reports type 0 whatever type was asked for.
                    callback.onPairLoaded(pair.first, pair.second, 0);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only signed-in users page further; when signed out, the session is cancelled inside the
     * background step, so the UI continuation bound to the same token is skipped and the callback
     * gets no call.
     */
    public void loadMoreHistory(int page, int pageSize, int type, String businessType,
                                LoadMoreCallback<HistoryList> callback,
                                CancellationTokenSource session) {
        Task.callInBackground(() -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            HistoryList cloudList = null;
            if (isLoggedIn()) {
                BLog.d("HistoryStorage", "read more cloud sync begin");
                cloudList = cloudStore.fetchHistoryList(page, pageSize, type, businessType);
            } else {
                session.cancel();
            }
            return cloudList;
        }, session.getToken()).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            if (task.isFaulted()) {
                BLog.d("HistoryStorage", "read more cloud async failed");
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else if (task.isCompleted()) {
                BLog.d("HistoryStorage", "read more cloud async success");
                HistoryList list = task.getResult();
                // A null page, which fetchHistoryList can return, is dropped rather than
                // delivered.
                if (callback != null && list != null) {
                    callback.onMoreLoaded(list);
                }
            }
            session.cancel();
            return null;
        }, Task.UI_THREAD_EXECUTOR, session.getToken());
    }

    /**
     * The list's source picks the store: 0 clears remote history for its businessType, any other
     * value wipes all four local types. A false result, including a signed-out or
     * null-businessType cloud clear, reaches neither onLoaded nor onError.
     */
    public void clearHistory(@NonNull HistoryList historyList, LoadCallback<HistoryList> callback,
                             CancellationTokenSource session) {
        Task.callInBackground(() -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            boolean ret;
            if (historyList.source == 0) {
                if (!isLoggedIn() || historyList.businessType == null) {
                    ret = false;
                } else {
                    ret = cloudStore.clearHistory(historyList.businessType);
                }
            } else {
                BLog.d("HistoryStorage", "clear local history");
                ret = localStore.clearAll();
            }
            return ret;
        }, session.getToken()).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            if (task.isFaulted()) {
                BLog.d("HistoryStorage", "clear async failed");
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else if (task.isCompleted() && task.getResult()) {
                BLog.d("HistoryStorage", "clear async done");
                // The in-memory list is emptied only after the store reports success, then handed
                // back so the UI can redraw from it.
                historyList.clear();
                if (callback != null) {
                    callback.onLoaded(historyList);
                }
            }
            session.cancel();
            return null;
        }, Task.UI_THREAD_EXECUTOR, session.getToken());
    }

    /**
     * Removes the list's selected items from the store named by its source; on the local side,
     * saveHistory performs the removal.
     */
    public void deleteHistory(@NonNull HistoryList historyList,
                              LoadCallback<HistoryList> callback,
                              CancellationTokenSource session) {
        Task.callInBackground(() -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            boolean ret;
            if (historyList.source == 0) {
                // && short-circuits, so a signed-out user never reaches the remote delete and the
                // result is false.
                ret = isLoggedIn() && cloudStore.deleteHistory(historyList);
            } else {
                ret = localStore.saveHistory(historyList);
            }
            return ret;
        }, session.getToken()).continueWith(task -> {
            if (callback != null && callback.isCancelled()) {
                session.cancel();
                return null;
            }
            if (task.isFaulted()) {
                BLog.d("HistoryStorage", "delete async failed");
                if (callback != null) {
                    callback.onError(task.getError());
                }
            } else if (task.isCompleted() && task.getResult()) {
                BLog.d("HistoryStorage", "delete async done");
                // Selected items leave the in-memory list only after the store reports success,
                // keeping list and store in step; on false nothing changes and no callback runs.
                historyList.deleteSelectedHistory();
                if (callback != null) {
                    callback.onLoaded(historyList);
                }
            }
            session.cancel();
            return null;
        }, Task.UI_THREAD_EXECUTOR, session.getToken());
    }

    /**
     * Read on every call, not cached, so each step sees the current account state.
     */
    private boolean isLoggedIn() {
        return BiliAccount.getInstance(context).isLoggedIn();
    }
}
