/*
 * Keeps the player's danmaku keyword block lists in step between the server and local storage.
 * Sync gates run on a HandlerThreads handler or a Bolts background task. Network calls go through
 * a lazily created KeywordsBlockApiService, and results are stored through KeywordFilterSync or
 * KeywordPrefs. Adds and deletes need an account mid of zero or more and send the account access
 * key. Every public method returns at once and reports only through the nested callback interfaces
 * or through storage.
 */
package tv.danmaku.biliplayer.features.danmaku.filter;

import android.content.Context;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.HandlerThreads;
import app.player.KeywordFilterSync;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.GlobalBlockedKeywords;
import tv.danmaku.biliplayer.features.danmaku.filter.api.KeywordsBlockApiService;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;

public class KeywordBlockManager {
    /**
     * Created on first use by whichever method needs it and reused afterwards; it is never reset.
     */
    private KeywordsBlockApiService keywordsApi;

    /**
     * Builds a throwaway manager and starts a global keyword sync with type 1; the call returns
     * before any network work begins.
     */
    public static void startSync(final Context context) {
        KeywordBlockManager manager = new KeywordBlockManager();
        manager.syncKeywords(context, 1);
    }

    /**
     * Checks the user sync preference on the background handler rather than on the caller's
     * thread, then pulls the account's own list with no callback, so success only updates the
     * local store and failure is silent.
     */
    public void syncBlockedKeywordsIfEnabled(Context context) {
        final Context appContext = context.getApplicationContext();
        this.postToBackground(new Runnable() {
            @Override
            public void run() {
                if (KeywordPrefs.isUserKeywordSyncEnabled(appContext)) {
                    KeywordBlockManager.this.fetchUserKeywords(appContext, null, 2);
                }

            }
        });
    }

    /**
     * Uses the application context so the posted runnable does not hold on to the caller's
     * context. When the global sync preference is on, it fetches with the mid last saved in
     * KeywordPrefs, not the current account's mid.
     */
    public void syncKeywords(Context context, final int type) {
        final Context appContext = context.getApplicationContext();
        this.postToBackground(new Runnable() {
            @Override
            public void run() {
                if (KeywordPrefs.isGlobalKeywordSyncEnabled(appContext)) {
                    long storedMid = KeywordPrefs.getStoredMid(appContext);
                    KeywordBlockManager.this.fetchGlobalBlockedKeywords(appContext, storedMid, type);
                }

            }
        });
    }

    /**
     * Returns quietly on a null context. A successful reply is handed to
     * KeywordFilterSync.saveGlobalKeywords; errors are dropped, so nothing is stored.
     */
    public void fetchGlobalBlockedKeywords(Context context, long mid, int type) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            if (this.keywordsApi == null) {
                this.keywordsApi = this.createKeywordsApi();
            }

            this.keywordsApi.getGlobalBlockedData(mid).enqueue(new ApiCallback<GlobalBlockedKeywords>() {
                @Override
                public void onDataSuccess(GlobalBlockedKeywords keywords) {
                    KeywordFilterSync.saveGlobalKeywords(appContext, keywords);
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    /**
     * Requests the signed-in account's list with its access key. The list is saved before the
     * callback runs, so a callback that reads the store sees the new data; on error the callback
     * gets false and a null list and nothing is saved.
     */
    public void fetchUserKeywords(Context context, final UserKeywordsCallback callback, int from) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            if (this.keywordsApi == null) {
                this.keywordsApi = this.createKeywordsApi();
            }

            this.keywordsApi.getBlockedData(this.getAccountKey(appContext)).enqueue(new ApiCallback<BaseKeywordList<UserKeywordItem>>() {
                @Override
                public void onDataSuccess(BaseKeywordList<UserKeywordItem> keywords) {
                    KeywordFilterSync.saveKeywordItems(keywords, appContext);
                    if (callback != null) {
                        callback.onUserKeywordsLoaded(true, keywords);
                    }

                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onUserKeywordsLoaded(false, null);
                    }

                }
            });
        }
    }

    /**
     * Adds items one at a time on the background handler using blocking calls, so each server
     * reply is known before the next item is decided. Null or empty input, or a negative account
     * mid, does nothing and fires no callback at all.
     */
    public void addKeywords(Context context, final List<UserKeywordItem> items, final KeywordBlockManager.BatchAddCallback callback) {
        if (context != null && items != null) {
            if (!items.isEmpty()) {
                final Context appContext = context.getApplicationContext();
                if (BiliAccount.getInstance(appContext).getMid() >= 0L) {
                    this.postToBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (KeywordBlockManager.this.keywordsApi == null) {
                                KeywordBlockManager.this.keywordsApi = KeywordBlockManager.this.createKeywordsApi();
                            }

                            // Single-element arrays let the loop and the posted runnables share
                            // mutable values, since anonymous classes can only capture final
                            // locals.
                            final int[] successCount = new int[]{0};
                            final int[] failCount = new int[]{0};
                            final List<UserKeywordItem> successItems = new ArrayList();
                            // once the server rejects with 36003, the remaining items are not sent
                            final boolean[] halt = new boolean[]{false};
                            // Holds the localized message of the 36003 reply, which is reused for
                            // every item skipped after it.
                            final String[] tip = new String[]{""};
                            Iterator iterator = items.iterator();

                            while (iterator.hasNext()) {
                                final UserKeywordItem item = (UserKeywordItem) iterator.next();
                                boolean success = false;
                                boolean limited = false;
                                String errorMessage = "";
                                int errorCode = -1;
                                // Skipped items send no request, keep code -1 and reuse the stored
                                // tip, so they are reported and counted as failures.
                                if (!halt[0]) {
                                    ApiCall<GeneralResponse<String>> app = KeywordBlockManager.this.keywordsApi.add(KeywordBlockManager.this.getAccountKey(appContext), item.keywordType, item.keywordText);

                                    try {
                                        // A null body, an I/O, parse or JSON failure, or a
                                        // successful reply without an id all leave success false
                                        // with code -1 and an empty message.
                                        GeneralResponse<String> response = (GeneralResponse) app.execute().body();
                                        if (response != null) {
                                            if (response.isSuccess()) {
                                                JSONObject resObj = new JSONObject((String) response.data);
                                                int id = resObj.optInt("id", -1);
                                                if (id != -1) {
                                                    item.keywordId = id;
                                                    success = true;
                                                }
                                            } else {
                                                errorCode = response.code;
                                                // Code 36005 marks the item as limited: it is still
                                                // reported through onAddFailed but is counted
                                                // neither as a success nor as a failure.
                                                if (response.code == 36005) {
                                                    limited = true;
                                                }

                                                errorMessage = KeywordErrorMessages.getAddKeywordErrorMessage(appContext, response.code, response.message);
                                                // Code 36003 stops the batch after this item, which
                                                // itself counts as a failure with its own code and
                                                // message.
                                                if (response.code == 36003) {
                                                    tip[0] = errorMessage;
                                                    halt[0] = true;
                                                }
                                            }
                                        }
                                    } catch (IOException | BiliApiParseException | JSONException exception) {
                                    }
                                } else {
                                    errorMessage = tip[0];
                                }

                                final boolean succeeded = success;
                                final boolean wasLimited = limited;
                                final int failedCode = errorCode;
                                final String failedMessage = errorMessage;
                                // Example: with three items where the first succeeds, the second
                                // gets 36003 and the third is skipped, successCount is 1 and
                                // failCount is 2; had the second got 36005 instead, the third
                                // would still be sent.
                                if (!wasLimited) {
                                    if (succeeded) {
                                        ++successCount[0];
                                        successItems.add(item);
                                    } else {
                                        ++failCount[0];
                                    }
                                }

                                // Each item's callback is posted to handler 0 in input order,
                                // using final copies because the loop variables change on every
                                // pass.
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            if (succeeded) {
                                                callback.onAddSucceeded(item);
                                            } else {
                                                callback.onAddFailed(failedCode, failedMessage, item);
                                            }
                                        }

                                    }
                                });
                            }

                            // Posted to the same handler after all per-item callbacks, so the
                            // totals arrive last.
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onBatchDone(successCount[0], failCount[0]);
                                    }

                                }
                            });
                            // Only the items that got a server id are stored. This runs on the
                            // background thread and may finish before the posted callbacks have
                            // run.
                            KeywordPrefs.saveAddedKeywords(appContext, successItems);
                        }
                    });
                }
            }
        }
    }

    /**
     * Single-item add that runs asynchronously through enqueue instead of the blocking loop, with
     * no special handling for 36003 or 36005. A null context or a negative mid does nothing.
     */
    public void addKeyword(Context context, final UserKeywordItem item, final KeywordBlockManager.ItemAddCallback callback) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            if (BiliAccount.getInstance(appContext).getMid() >= 0L) {
                if (this.keywordsApi == null) {
                    this.keywordsApi = this.createKeywordsApi();
                }

                final ArrayList<UserKeywordItem> added = new ArrayList();
                this.keywordsApi.add(this.getAccountKey(appContext), item.keywordType, item.keywordText).enqueue(new ApiCallback<String>() {
                    @Override
                    public void onDataSuccess(String data) {
                        try {
                            JSONObject app = new JSONObject(data);
                            int id = app.optInt("id", -1);
                            // A reply without an id still counts as success; the item simply keeps
                            // its previous keywordId.
                            if (id != -1) {
                                item.keywordId = id;
                            }

                            added.add(item);
                            if (callback != null) {
                                callback.onAddSucceeded(item);
                            }
                        } catch (JSONException exception) {
                            // Unparsable data is reported with code 0 and an empty message, and
                            // the item is left out of the local update.
                            if (callback != null) {
                                callback.onAddFailed(0, "", item);
                            }
                        }

                        // Runs after either branch, so after a parse failure it receives an empty
                        // list.
                        KeywordFilterSync.updateKeywordItems(appContext, added);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            String errMessage = "";
                            int errCode = -1;
                            // Only server-side errors carry a code and a localized message;
                            // network and other failures give -1 and an empty message.
                            if (error instanceof BiliApiException) {
                                errMessage = KeywordErrorMessages.getAddKeywordErrorMessage(appContext, ((BiliApiException) error).mCode, error.getMessage());
                                errCode = ((BiliApiException) error).mCode;
                            }

                            callback.onAddFailed(errCode, errMessage, item);
                        }

                    }
                });
            }
        }
    }

    /**
     * Removes the items locally first, then sends one request holding every id; the callback only
     * reports the server result. Null or empty input, or a negative mid, does nothing.
     */
    public void deleteKeywords(Context context, Collection<UserKeywordItem> items, final KeywordBlockManager.DeleteCallback callback) {
        if (context != null && items != null) {
            if (!items.isEmpty()) {
                Context appContext = context.getApplicationContext();
                if (BiliAccount.getInstance(appContext).getMid() >= 0L) {
                    // The local store drops them before the request is sent, whatever its outcome.
                    KeywordFilterSync.removeKeywordItems(appContext, items);
                    if (this.keywordsApi == null) {
                        this.keywordsApi = this.createKeywordsApi();
                    }

                    StringBuilder builder = new StringBuilder();

                    int index;
                    // The loop body stores each id narrowed to int, and the update clause then
                    // appends it with a comma, so ids 12 and 40 build "12,40,".
                    for (Iterator deleteIDs = items.iterator(); deleteIDs.hasNext(); builder.append(index).append(",")) {
                        UserKeywordItem item = (UserKeywordItem) deleteIDs.next();
                        index = (int) item.keywordId;
                    }

                    // Strips the trailing comma, turning "12,40," into "12,40".
                    index = builder.lastIndexOf(",");
                    if (index > 0) {
                        builder.deleteCharAt(index);
                    }

                    // The request is only sent when at least one id was written.
                    if (!TextUtils.isEmpty(builder.toString())) {
                        this.keywordsApi.delete(this.getAccountKey(appContext), builder.toString()).enqueue(new ApiCallback<String>() {
                            @Override
                            public void onDataSuccess(String data) {
                                if (callback != null) {
                                    callback.onDeleteResult(true);
                                }

                            }

                            @Override
                            public void onError(Throwable error) {
                                if (callback != null) {
                                    callback.onDeleteResult(false);
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Finds cached items whose text exactly equals one of the given texts and deletes them with no
     * callback. Matching runs on a Bolts background thread, and the delete is issued from the UI
     * thread executor.
     */
    public void removeKeywordsByText(Context context, final Set<String> texts) {
        if (context != null && texts != null && !texts.isEmpty()) {
            final Context appContext = context.getApplicationContext();
            Task.callInBackground(new Callable<List<UserKeywordItem>>() {
               @Override
               public List<UserKeywordItem> call() throws Exception {
                   List<UserKeywordItem> cacheList = KeywordPrefs.getCachedKeywords(appContext);
                   List<UserKeywordItem> itemList = new ArrayList();
                   // Each text is compared against every cached item, so several cached items
                   // sharing one text are all collected; an empty cache returns an empty list
                   // straight away.
                   if (!cacheList.isEmpty()) {
                       Iterator textIterator = texts.iterator();

                       while(true) {
                           while(textIterator.hasNext()) {
                               String targetText = (String)textIterator.next();
                               Iterator itemIterator = cacheList.iterator();

                               while(itemIterator.hasNext()) {
                                   UserKeywordItem cachedItem = (UserKeywordItem)itemIterator.next();
                                   if (TextUtils.equals(targetText, cachedItem.keywordText)) {
                                       itemList.add(cachedItem);
                                   }
                               }
                           }

                           return itemList;
                       }
                   } else {
                       return itemList;
                   }
               }
           }).continueWith(new Continuation<List<UserKeywordItem>, Object>() {
                @Override
                public Object then(Task<List<UserKeywordItem>> task) throws Exception {
                    // The null and empty checks skip the delete when no item matched or no result
                    // was produced.
                    if (task.isCompleted()) {
                        List<UserKeywordItem> app = task.getResult();
                        if (app != null && !app.isEmpty()) {
                            KeywordBlockManager.this.deleteKeywords(appContext, app, null);
                        }
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Wraps one item in a list so the same local removal and the same request format apply.
     */
    public void deleteKeyword(Context context, UserKeywordItem item, KeywordBlockManager.DeleteCallback callback) {
        List<UserKeywordItem> keywords = new ArrayList();
        keywords.add(item);
        this.deleteKeywords(context, keywords, callback);
    }

    /**
     * Queues work on HandlerThreads handler 2, where the sync gates and the blocking batch add
     * run; a null runnable is ignored.
     */
    private static void postToBackground(Runnable runnable) {
        if (runnable != null) {
            HandlerThreads.getHandler(2).post(runnable);
        }

    }

    /**
     * Queues work on HandlerThreads handler 0, which delivers the batch add callbacks; a null
     * runnable is ignored.
     */
    private static void postToMain(Runnable runnable) {
        if (runnable != null) {
            HandlerThreads.getHandler(0).post(runnable);
        }

    }

    /**
     * Builds the API client from ServiceFactory; callers store it in keywordsApi, so it is made
     * once per manager.
     */
    private KeywordsBlockApiService createKeywordsApi() {
        return (KeywordsBlockApiService)ServiceFactory.createService(KeywordsBlockApiService.class);
    }

    /**
     * Each user-specific request authenticates with the current account's access key, read fresh
     * on every call.
     */
    private String getAccountKey(Context context) {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    /**
     * Receives true when the server accepts the delete and false on any error; the local removal
     * has already happened either way.
     */
    public interface DeleteCallback {
        void onDeleteResult(boolean success);
    }

    /**
     * Adds the batch totals, in which skipped items count as failures and 36005-limited items
     * count as neither.
     */
    public interface BatchAddCallback extends KeywordBlockManager.ItemAddCallback {
        void onBatchDone(int successCount, int failCount);
    }

    /**
     * On failure, success is false and keywords is null.
     */
    public interface UserKeywordsCallback {
        void onUserKeywordsLoaded(boolean success, BaseKeywordList<UserKeywordItem> keywords);
    }

    /**
     * code is -1 when no server code was available, and 0 for an unparsable reply in addKeyword.
     */
    public interface ItemAddCallback {
        void onAddFailed(int code, String message, UserKeywordItem item);

        void onAddSucceeded(UserKeywordItem item);
    }
}
