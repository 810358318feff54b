/*
 * Turns a game's base id into a localized action label for a game card (enter, download, update,
 * book, booked or play), fetching game data over HTTP when no valid cached entry exists.
 * loadCardText answers from the in-memory cache on the calling thread, or queues a FetchTask on a
 * small fixed pool whose bounded queue runs the newest request first and evicts the oldest waiting
 * one when full. The task calls resolveButtonText, which checks the cache again, calls
 * fetchGameCards, maps the matching GameInfo through getStatusType and resolveStatusText to a text
 * key, and caches it together with the current account id. notifyCallback finally turns that key
 * into display text with getLocalizedText.
 */
package com.bilibili.biligame.helper;

import com.bilibili.biligame.api.BiligameApiResponse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.AppDebug;
import app.player.AppStrings;
import app.player.ErrorReporter2;
import app.player.ApiServiceFactory;
import app.player.GameCardApi;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliApiException;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;

public class GameCardHelper {

    /**
     * Single shared instance, volatile so the double-checked lock in getInstance publishes a fully
     * built object.
     */
    private static volatile GameCardHelper instance;

    /**
     * Maps game base id to its last resolved entry; synchronized because pool threads write it
     * while the caller's thread reads it.
     */
    private Map<String, CacheEntry> cache;

    private GameCardApi gameCardApi;
    private Context appContext;

    private ExecutorService executor;

    /**
     * Validity window in milliseconds, compared against SystemClock.elapsedRealtime deltas; the
     * default 30 * 1000 is 30 seconds, and loadConfig overwrites it.
     */
    private long cacheTimeoutMs = 30 * 1000;
    /**
     * Windows for booking-type entries cached by a logged-in account, chosen by whether the game
     * is booked; with the default 0 no such entry is ever served from cache, because now -
     * cachedAt < 0 never holds.
     */
    private long unbookedCacheTimeout = 0;
    private long bookedCacheTimeout = 0;

    /**
     * Passed to ApiServiceFactory once in the constructor, so calls to setServiceId after that
     * only change this field.
     */
    private long serviceId = 0;

    /**
     * Thread count (used as both core and max) and queue bound for createExecutor; read only at
     * construction, after loadConfig has set them.
     */
    private int poolSize = 5;
    private int queueCapacity = 15;

    /**
     * Debug-only entry with no game and the enter key, stored for ids whose response list was
     * empty; null in release builds.
     */
    private final CacheEntry placeholderEntry;

    private GameCardHelper(Context context) {
        // Keeps the application context so the singleton never holds an Activity.
        appContext = context.getApplicationContext();
        cache = Collections.synchronizedMap(new HashMap<String, CacheEntry>());
        // Must run before the service and executor are created, since both read serviceId,
        // poolSize and queueCapacity, which loadConfig fills in.
        loadConfig();
        gameCardApi = ApiServiceFactory.createService(GameCardApi.class, serviceId);
        executor = createExecutor();
        if (AppDebug.isDebug()) {
            // resolveStatusText(null) falls through to STR_ENTER, so the placeholder always
            // carries the enter key.
            placeholderEntry = new CacheEntry(null, resolveStatusText((GameInfo) null), 0);
        } else {
            placeholderEntry = null;
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static GameCardHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (GameCardHelper.class) {
                if (instance == null) {
                    instance = new GameCardHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replies synchronously on a cache hit or a null id; otherwise the reply arrives later through
     * OkRetroManager's dispatcher, or not at all if the queued task is evicted by the pool's
     * rejection handler.
     */
    @UiThread
    public void loadCardText(@NonNull String gameBaseId, ResultCallback callback) {
        // A null id is answered at once with the localized enter text, and the callback receives
        // the null id.
        if (gameBaseId == null) {
            if (AppDebug.isDebug()) {
                BLog.e("GameCardHelper", "param error gameBaseId = " + gameBaseId);
            }
            notifyCallback(callback, gameBaseId, resolveStatusText((GameInfo) null));
            return;
        }

        if (AppDebug.isDebug()) {
            BLog.e("GameCardHelper", gameBaseId + " invoke method");
            invokeCount++;
        }

        // readCache returns null when no entry is valid, which isEmpty treats as a miss and sends
        // to the pool.
        String text = readCache(gameBaseId);
        if (TextUtils.isEmpty(text)) {
            FetchTask task = new FetchTask(gameBaseId, callback);
            executor.execute(task);
        } else {
            if (AppDebug.isDebug()) {
                readCacheCount++;
                BLog.e("GameCardHelper", gameBaseId + " read cache");
            }
            notifyCallback(callback, gameBaseId, text);
        }
    }

    /**
     * Runs on a pool thread and blocks on the network call; returns a text key, never null,
     * falling back to STR_ENTER.
     */
    @WorkerThread
    private String resolveButtonText(@NonNull String gameBaseId) {
        if (gameBaseId == null) {
            return resolveStatusText((GameInfo) null);
        }

        // Checked again because another task for the same id may have cached a result while this
        // one waited in the queue.
        String text = readCache(gameBaseId);
        if (!TextUtils.isEmpty(text)) {
            if (AppDebug.isDebug()) {
                readCacheCount++;
                BLog.e("GameCardHelper", gameBaseId + " read cache in thread");
            }
            return text;
        }

        if (AppDebug.isDebug()) {
            httpCallCount++;
            BLog.e("GameCardHelper", gameBaseId + " request http");
        }

        List<GameInfo> games = null;
        GameInfo game = null;
        // Every fetch failure is swallowed here: games stays null, the result becomes STR_ENTER
        // and nothing is cached, so the next request fetches again.
        try {
            games = fetchGameCards(gameBaseId);
        } catch (Throwable e) {
            if (AppDebug.isDebug()) {
                BLog.e("GameCardHelper", gameBaseId + " http call error " + e.getLocalizedMessage());
            }
        }

        // Only the first element whose gameBaseId equals the requested id is used; with no match
        // the result is enter and nothing is cached.
        if (games != null && !games.isEmpty()) {
            for (GameInfo g : games) {
                if (g != null) {
                    if (gameBaseId.equals(g.gameBaseId)) {
                        game = g;
                        break;
                    }
                }
            }
        } else if (games != null && AppDebug.isDebug() && placeholderEntry != null) {
            // A non-null but empty list stores the placeholder in debug builds, and readCache then
            // returns it without any expiry check.
            cache.put(gameBaseId, placeholderEntry);
            BLog.e("GameCardHelper", gameBaseId + " http response empty");
        }

        text = resolveStatusText(game);
        if (game != null) {
            // Only a found game is cached, tagged with the current account mid so readCache can
            // reject it after an account switch.
            putCache(gameBaseId, new CacheEntry(game, text, BiliAccount.getInstance(appContext).getMid()));
        }
        return text;
    }

    /**
     * Failures while storing are ignored; a lost write only means the next request fetches again.
     */
    private void putCache(String gameBaseId, CacheEntry cacheEntry) {
        try {
            if (cache != null) {
                cache.put(gameBaseId, cacheEntry);
            }
        } catch (Throwable e) {

        }
    }

    // Returns the cached text while it is still valid, otherwise null.
    private String readCache(@NonNull String gameBaseId) {
        try {
            CacheEntry entry = cache.get(gameBaseId);
            if (entry != null) {
                // The placeholder skips both the expiry and the account checks.
                if (AppDebug.isDebug() && entry == placeholderEntry) {
                    return placeholderEntry.text;
                }
                // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or
                // shrink entry lifetimes.
                long now = SystemClock.elapsedRealtime();
                long cachedAt = entry.cachedAt;
                GameInfo game = entry.game;
                String text = entry.text;
                // Entries without a game, other than the placeholder, are never returned.
                if (game != null) {
                    int status = getStatusType(game);
                    if (status == STATUS_BOOK) {
                        // Booking labels depend on login and booking state, so such an entry
                        // counts only for the account that cached it; a different current mid is a
                        // miss.
                        if (entry.accountId == BiliAccount.getInstance(appContext).getMid()) {
                            if (entry.accountId > 0) {
                                // Example: a booked game cached at 10,000 ms and read at 12,500 ms
                                // with bookedCacheTimeout 5,000 gives 2,500 < 5,000, a hit; read
                                // at 16,000 ms it is a miss.
                                long timeout = game.booked ? bookedCacheTimeout : unbookedCacheTimeout;
                                if (now - cachedAt < timeout) {
                                    return text;
                                }
                            } else if (now - cachedAt < cacheTimeoutMs) {
                                return text;
                            }
                        }
                    } else {
                        // Example with the 30,000 ms default: cached at 10,000 and read at 35,000
                        // gives 25,000 < 30,000, a hit; read at 40,000 it has expired.
                        if (now - cachedAt < cacheTimeoutMs) {
                            return text;
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
        // Any exception during the lookup also ends here as a miss.
        return null;
    }

    /**
     * Maps a GameInfo to one of the STR_ keys; a null game, any branch that does not return
     * earlier, and any exception all end at STR_ENTER.
     */
    private String resolveStatusText(GameInfo game) {
        try {
            Context context = appContext;
            if (context == null) {
                context = AppHolder.getApplication();
            }
            int status;
            if (game != null) {
                status = getStatusType(game);
                // Booking games show booked or book only to a logged-in user; logged-out users get
                // enter.
                if (status == STATUS_BOOK) {
                    if (BiliAccount.getInstance(context).isLoggedIn()) {
                        if (game.booked) {
                            return STR_BOOKED;
                        }
                        return STR_BOOK;
                    }
                } else if (status == STATUS_PLAY) {
                    return STR_PLAY;
                } else if (status == STATUS_DOWNLOAD) {
                    // Only downloadStatus 1 is checked further; other values give enter.
                    if (game.downloadStatus == 1) {
                        // No installed package with that name gives download; otherwise update
                        // when the installed versionCode is below pkgVersion, else enter. Example:
                        // installed 120 with pkgVersion "125" gives update; an unparsable
                        // pkgVersion becomes 0, so it never gives update.
                        PackageInfo info = getPackageInfo(context, game.pkgName);
                        if (info == null) {
                            return STR_DOWNLOAD;
                        } else {
                            if (info.versionCode < parseLongOr(game.pkgVersion, 0)) {
                                return STR_UPDATE;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
        return STR_ENTER;
    }

    /**
     * Classifies by source first, then by gameStatus; STATUS_DL_BY_CODE is the default, and
     * resolveStatusText maps it to enter.
     */
    private int getStatusType(@NonNull GameInfo game) {
        int status = STATUS_DL_BY_CODE;
        if (game.source == GameInfo.SOURCE_SMALL_GAME) {
            status = STATUS_PLAY;
        } else if (game.source == GameInfo.SOURCE_H5) {
            status = STATUS_DL_BY_CODE;
        } else if (game.source == GameInfo.SOURCE_NON_MOBILE) {
            // For this source only gameStatus 2, the value of GAME_STATUS_BOOK_DETAIL, means
            // booking.
            status = (game.gameStatus == 2) ? STATUS_BOOK : STATUS_DL_BY_CODE;
        } else {
            // Reached for the SDK and Google Play sources and for any unknown source value.
            if (game.gameStatus == GameInfo.GAME_STATUS_BOOK_DETAIL) {
                status = STATUS_BOOK;
            } else {
                if (game.gameStatus == GameInfo.GAME_STATUS_DOWNLOAD
                        || game.gameStatus == GameInfo.GAME_STATUS_TEST
                        || game.gameStatus == GameInfo.GAME_STATUS_TEST_BOOK) {
                    // Downloadable statuses count as download only for the SDK and Google Play
                    // sources.
                    if (game.source == GameInfo.SOURCE_SDK || game.source == GameInfo.SOURCE_GOOGLE_PLAY) {
                        status = STATUS_DOWNLOAD;
                    }
                }
            }
        }
        return status;
    }

    @Override
    public String toString() {
        // In debug builds logs the cache size and the counters; the returned string is always the
        // default Object form.
        if (AppDebug.isDebug()) {
            BLog.e("GameCardHelper", "cache size = " + cache.size()
                    + " | invokeCount=" + invokeCount
                    + " | readCacheCount=" + readCacheCount
                    + " | threadCallCount=" + threadCallCount
                    + " | httpCallCount=" + httpCallCount
                    + " | rejectedCount=" + rejectedCount
                    + " | callbackCount=" + callbackCount
            );
        }
        return super.toString();
    }

    /**
     * Runs the Retrofit call synchronously on the calling thread and turns each kind of failure
     * into an exception: a null response into IOException, a non-2xx status into HttpException, a
     * missing body into BiliApiParseException, and an unsuccessful API result into
     * BiliApiException with the server's code and message.
     */
    private List<GameInfo> fetchGameCards(String gameBaseIds)
            throws IOException, BiliApiParseException, BiliApiException {
        retrofit2.Response<BiligameApiResponse<List<GameInfo>>> response = gameCardApi.getGameCardList(gameBaseIds).execute();
        if (response == null) {
            throw new IOException("response is null");
        }
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        BiligameApiResponse<List<GameInfo>> result = response.body();
        if (result == null) {
            throw new BiliApiParseException("response.body() is null");
        } else if (!result.isSuccess()) {
            throw new BiliApiException(result.code, result.message);
        }
        // May be null or empty; resolveButtonText handles both cases.
        return result.data;
    }

    /**
     * Values are milliseconds; readCache reads these fields on every call, so a change affects the
     * next lookup.
     */
    public void setUnbookedCacheTimeout(int unbookedCacheTimeout) {
        this.unbookedCacheTimeout = unbookedCacheTimeout;
    }

    public void setBookedCacheTimeout(int bookedCacheTimeout) {
        this.bookedCacheTimeout = bookedCacheTimeout;
    }

    public void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeoutMs = cacheTimeout;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Translates a STR_ key into its string resource; an unknown key, null, or any exception gives
     * the empty string.
     */
    public String getLocalizedText(String text) {
        try {
            final Resources resources = appContext.getResources();
            if (TextUtils.equals(text, STR_ENTER)) {
                return resources.getString(AppStrings.StringResources.biligame_card_enter);
            } else if (TextUtils.equals(text, STR_DOWNLOAD)) {
                return resources.getString(AppStrings.StringResources.biligame_card_download);
            } else if (TextUtils.equals(text, STR_UPDATE)) {
                return resources.getString(AppStrings.StringResources.biligame_card_update);
            } else if (TextUtils.equals(text, STR_BOOK)) {
                return resources.getString(AppStrings.StringResources.biligame_card_book);
            } else if (TextUtils.equals(text, STR_BOOKED)) {
                return resources.getString(AppStrings.StringResources.biligame_card_booked);
            } else if (TextUtils.equals(text, STR_PLAY)) {
                return resources.getString(AppStrings.StringResources.biligame_card_play);
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Core and maximum are both poolSize, so the pool never grows past it; when every thread is
     * busy and queueCapacity tasks are waiting, the next submit goes to the rejection handler.
     */
    private ExecutorService createExecutor() {
        return new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS,
                new LifoBlockingQueue<Runnable>(queueCapacity),
                new ThreadFactory() {
                    private final AtomicInteger threadIndex = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "GameCard ExecutorService #" + threadIndex.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardPolicy() {
                    // Instead of dropping the new task, removes the oldest waiting task and
                    // submits the new one again. Example with 5 threads and capacity 15: the 21st
                    // pending request evicts the earliest queued one, whose callback then never
                    // fires.
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        if (AppDebug.isDebug()) {
                            BLog.e("GameCardHelper", " thread pool rejected");
                            rejectedCount++;
                        }
                        // Once the executor is shut down, the new task is simply dropped.
                        if (!e.isShutdown()) {
                            BlockingQueue<Runnable> queue = e.getQueue();
                            // New tasks are inserted at the head of LifoBlockingQueue, so its tail
                            // holds the oldest; in a plain queue the head would be the oldest
                            // instead.
                            if (queue instanceof GameCardHelper.LifoBlockingQueue) {
                                ((LifoBlockingQueue) queue).pollLast(); // tail
                            } else {
                                queue.poll(); // head
                            }
                            // Goes through offer again, so the task lands at the head of the
                            // queue.
                            e.execute(r);
                        }
                    }
                });
    }

    /**
     * Fills the service id, the cache windows, the pool size and the queue capacity from the
     * config loaded by GameCardConfigLoader.
     */
    private void loadConfig() {
        DataSource source = GameCardConfigLoader.loadCardConfig(appContext);
        setServiceId(source.getServiceId());
        setBookedCacheTimeout(source.getBookedCacheTimeout());
        setUnbookedCacheTimeout(source.getUnbookedCacheTimeout());
        setCacheTimeout(source.getCacheTimeout());
        poolSize = source.getPoolSize();
        queueCapacity = source.getQueueCapacity();
    }

    /**
     * Holds the game, its text key, its creation time (elapsedRealtime) and the account mid at
     * that moment; readCache uses all four to decide validity.
     */
    private class CacheEntry {
        public GameInfo game;
        public String text;
        public long cachedAt;
        public long accountId;

        public CacheEntry(GameInfo game, String text, long accountId) {
            this.game = game;
            this.text = text;
            this.cachedAt = SystemClock.elapsedRealtime();
            this.accountId = accountId;
        }
    }

    // Newest tasks are queued at the head so they run first.
    private class LifoBlockingQueue<T> extends LinkedBlockingDeque<T> {

        LifoBlockingQueue(int capacity) {
            super(capacity);
        }

        /**
         * ThreadPoolExecutor submits through offer, so inserting at the head makes workers, which
         * take from the head, run the latest request first; a full deque makes offerFirst return
         * false, which triggers rejection.
         */
        @Override
        public boolean offer(T t) {
            return super.offerFirst(t);
        }
    }

    class FetchTask implements Runnable {
        private String gameBaseId;
        private ResultCallback callback;

        public long startedAt;

        public FetchTask(String gameBaseId, ResultCallback callback) {
            this.gameBaseId = gameBaseId;
            this.callback = callback;
            this.startedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void run() {
            // Any throwable while resolving is answered with enter, so a task that has started
            // still reaches the callback.
            try {
                if (AppDebug.isDebug()) {
                    threadCallCount++;
                    BLog.e("GameCardHelper", gameBaseId + " thread run " + Thread.currentThread().getName());
                }
                String text = resolveButtonText(gameBaseId);
                // The callback is posted through OkRetroManager's dispatcher rather than called on
                // the pool thread.
                OkRetroManager.getDispatcher().execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback(callback, gameBaseId, text);
                    }
                });
            } catch (Throwable e) {
                OkRetroManager.getDispatcher().execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback(callback, gameBaseId, STR_ENTER);
                    }
                });
            }
        }
    }

    /**
     * A null callback is skipped; callers receive localized text, not the internal key.
     */
    void notifyCallback(ResultCallback callback, String gameBaseId, String text) {
        if (callback != null) {
            if (AppDebug.isDebug()) {
                callbackCount++;
                BLog.e("GameCardHelper", gameBaseId + " callback result " + text);
            }
            callback.onTextReady(gameBaseId, getLocalizedText(text));
        }
    }

    public interface ResultCallback {
        void onTextReady(String gameBaseId, @NonNull String text);
    }

    /**
     * Returns defVal when text is null or not a long, e.g. "abc" gives 0; debug builds report the
     * parse error.
     */
    private long parseLongOr(String text, int defVal) {
        long result = defVal;
        try {
            result = Long.parseLong(text);
        } catch (Exception e) {
            if (AppDebug.isDebug()) {
                ErrorReporter2.report(e);
            }
        }
        return result;
    }


    /**
     * Returns null for an empty name, a null context, or a package that is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }

        final PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pi;
    }

    @Keep
    public static class GameInfo {
        @JSONField(name = "game_base_id")
        public String gameBaseId;

        @JSONField(name = "source")
        public int source;

        @JSONField(name = "game_name")
        public String game;

        @JSONField(name = "game_status")
        public int gameStatus;

        @JSONField(name = "download_status")
        public int downloadStatus;

        @JSONField(name = "android_pkg_name")
        public String pkgName;

        @JSONField(name = "android_pkg_version")
        public String pkgVersion;

        @JSONField(name = "android_pkg_link")
        public String downloadLink;

        @JSONField(name = "android_pkg_link2")
        public String downloadLink2;

        @JSONField(name = "android_pkg_size")
        public long pkgSize;

        @JSONField(name = "game_link")
        public String gameLink;

        @JSONField(name = "is_book")
        public boolean booked;

        /**
         * Source values read by getStatusType.
         */
        public static final int SOURCE_SDK = 0;
        public static final int SOURCE_GOOGLE_PLAY = 1;
        public static final int SOURCE_H5 = 2;
        public static final int SOURCE_NON_MOBILE = 3;
        public static final int SOURCE_SMALL_GAME = 4;

        public static final int GAME_STATUS_DOWNLOAD = 0;
        public static final int GAME_STATUS_BOOK = 1;
        public static final int GAME_STATUS_BOOK_DETAIL = 2;
        public static final int GAME_STATUS_TEST = 3;
        public static final int GAME_STATUS_TEST_BOOK = 4;
    }

    /**
     * Counters that change only in debug builds and are printed by toString.
     */
    private int invokeCount = 0;
    private int readCacheCount = 0;
    private int threadCallCount = 0;
    private int httpCallCount = 0;
    private int rejectedCount = 0;
    private int callbackCount = 0;

    /**
     * Internal classification produced by getStatusType.
     */
    private static final int STATUS_BOOK = 0x1;
    private static final int STATUS_DOWNLOAD = 0x2;
    private static final int STATUS_PLAY = 0x3;
    private static final int STATUS_DL_BY_CODE = 0x4;

    /**
     * Keys, not display text; getLocalizedText turns each into a string resource, matching them
     * with TextUtils.equals.
     */
    private final String STR_ENTER = "text_enter";
    private final String STR_DOWNLOAD = "text_download";
    private final String STR_UPDATE = "text_update";
    private final String STR_BOOK = "text_book";
    private final String STR_BOOKED = "text_booked";
    private final String STR_PLAY = "text_play";
}
