/*
 * Shared, reference-counted hub for private-message chats: it reads and writes a local MessageDao
 * store, calls BiliMessageApiService, and publishes room lists, message updates and draft changes
 * on the global Otto bus. Callers get the instance through getInstance, which counts a reference.
 * Each acquire must be matched by release or close, and the last release closes the store, stops
 * room polling, drops per-room polling and drops the API service. Most store work is queued on an
 * executor built on the manager's handler, and the per-room PollingTask and the room fetch
 * runnable are posted to that same handler. Cached pages are merged with server pages by cursor,
 * and a placeholder row marks that the server has no older history.
 */
package com.bilibili.bplus.privateletter.msg;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import android.support.v4.util.SimpleArrayMap;
import app.player.GlobalEventBus;
import app.player.HandlerFactory;
import com.squareup.otto.Bus;
import app.player.ResponseHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.base.util.BiliLog;
import com.bilibili.bplus.privateletter.msg.api.BiliChatMessage;
import com.bilibili.bplus.privateletter.msg.api.BiliChatRoom;
import com.bilibili.bplus.privateletter.msg.api.BiliMessageApiService;
import com.bilibili.bplus.privateletter.msg.api.CommonResp;
import com.bilibili.bplus.privateletter.msg.api.MessageDao;
import com.bilibili.bplus.privateletter.msg.api.SendMsgResp;
import com.bilibili.bplus.privateletter.utils.HandlerExecutor;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

/*
 单例对象，用来管理会话和消息的拉取、发送、轮询、缓存、事件通知、草稿等业务。
 */
public final class ChatMessageManager implements Closeable {

    private static ChatMessageManager instance;

    /**
     * Marker row saved when the server returns no older messages for a room. Its id, cursor and
     * status are 0. Loaders compare the last cached row against it with equals and drop it instead
     * of fetching again.
     */
    static BiliChatMessage placeholderMessage = new BiliChatMessage();
    static {
        placeholderMessage.mCursor = placeholderMessage.mId = 0;
        placeholderMessage.mMessage = "fake";
        placeholderMessage.mStatus = 0;
    }

    /**
     * Every call, including the first, adds one reference through acquire, so each caller must
     * later call release or close once. The lazily created instance is shared by all callers.
     */
    public static ChatMessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatMessageManager.class) {
                if (instance == null) {
                    instance = new ChatMessageManager(context);
                }
            }
        }

        instance.acquire();
        return instance;
    }

    /**
     * Number of outstanding holders. While it is above zero the store stays open; the drop to zero
     * in release tears down the store, polling and the API service.
     */
    private int refCount = 0;

    private BiliMessageApiService messageApi;

    private MessageDao store;

    private Handler handler;
    private Executor executor;
    /**
     * Maps a room id to its PollingTask. An entry means polling is active for that room, and
     * sendMessage2 uses it to suspend and re-post the task.
     */
    private SimpleArrayMap<String, Runnable> pollingTasks;

    /* 暂停消息和会话更新的标志 */
    private boolean paused;

    private Context appContext;

    /**
     * Server text marks line breaks as "[br]". Inbound text is converted to "\n" with this
     * pattern, and sendMessage2 does the reverse.
     */
    static final Pattern BR_TAG_PATTERN = Pattern.compile("\\[br\\]");

    public ChatMessageManager(Context context) {
        // The executor is built on this handler, and PollingTask and the room fetch runnable are
        // posted to it as well.
        handler = HandlerFactory.create(2);
        executor = new HandlerExecutor(handler);
        pollingTasks = new SimpleArrayMap<>(2);

        // Only the application context is kept, since the instance outlives any single caller.
        appContext = context.getApplicationContext();
        eventBus = GlobalEventBus.getInstance();
    }

    /**
     * Reads the newest cached page for a room while holding a reference, so the store cannot be
     * closed mid-query. The elapsed time is logged even when the read throws.
     */
    private List<BiliChatMessage> fetchLatestMessages(String roomId) {
        acquire();
        long t = SystemClock.elapsedRealtime();
        try {
            List<BiliChatMessage> messages = store.getLatestMessages(roomId);
            return messages;
        } finally {
            BiliLog.logDebug("BLMSG", "elapsed %dms to getLatestMessages(%s) ",
                    SystemClock.elapsedRealtime() - t, roomId);
            release();
        }
    }

    /**
     * Reads a cached page in direction 2 starting at cursor, on the manager's executor. Unlike the
     * load methods, it never falls back to the server.
     */
    public Task<List<BiliChatMessage>> fetchMessagesFromCursor(final String roomId,
                                                               final long cursor) {
        return Task.call(new Callable<List<BiliChatMessage>>() {
            @Override
            public List<BiliChatMessage> call() throws Exception {
                acquire();
                try {
                    return store.getMessagesPage(roomId, 2, cursor);
                } finally {
                    release();
                }
            }
        }, executor);
    }

    /**
     * Current room fetch runnable. Null means room polling is stopped, and stopRoomPolling uses it
     * to cancel a pending post.
     */
    private Runnable roomFetchTask;

    /**
     * Pending result for getRoomsTask. The room fetch runnable completes it once and sets it back
     * to null; after that, fetched lists go to the event bus instead.
     */
    private Task<BiliChatRoom[]>.TaskCompletionSource roomsSource;

    /**
     * Open requests keyed by room id, by "mid-" plus target mid, or by "NONE", so concurrent
     * openRoom2 calls for the same room share one network request. Entries are removed when the
     * callback completes them.
     */
    private SimpleArrayMap<String, Task<BiliChatRoom>.TaskCompletionSource> pendingRoomTasks
            = new SimpleArrayMap<>(4);
    private final Bus eventBus;

    /**
     * While a first room list is pending, repeated calls return the same task and start no new
     * fetch. Once it completes, the next call creates a new source and starts room polling again.
     */
    public Task<BiliChatRoom[]> getRoomsTask() {
        if (roomsSource == null) {
            roomsSource = Task.create();
            // finish the roomsSource by start fetch
            startRoomPolling();
        }
        return roomsSource.getTask();
    }


    /**
     * Cache first, server second. The store read runs on the executor; then, on a background
     * thread, an empty cache triggers a server fetch of the newest page (direction 1, no cursor).
     * A non-empty result is cached asynchronously and returned right away.
     */
    public Task<List<BiliChatMessage>> loadLatestMessages(final String roomId) {
        return Task.call(new Callable<List<BiliChatMessage>>() {
            @Override
            public List<BiliChatMessage> call() throws Exception {
                return fetchLatestMessages(roomId);
            }
        }, executor).onSuccess(new Continuation<List<BiliChatMessage>, List<BiliChatMessage>>() {
            @Override
            public List<BiliChatMessage> then(Task<List<BiliChatMessage>> task) throws Exception {
                List<BiliChatMessage> messages = task.getResult();
                if (messages.isEmpty()) {
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    messages = ResponseHelper.getGeneralBody(getMessageApi().getMessageList(
                            accessKey, roomId, 1, null).execute());
                    if (messages.size() > 0) {
                        cacheMessages(roomId, messages);
                    }
                } else {
                    // A placeholder at the tail only marks the end of history, so it is removed
                    // before returning.
                    BiliChatMessage last = messages.get(messages.size() - 1);
                    if (placeholderMessage.equals(last)) {
                        messages.remove(last);
                    }
                }

                return messages;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Loads the page older than cursor: cached rows first, with a server fetch when the cache is
     * empty or holds less than a page. With no executor given, Bolts normally runs the
     * continuation inline on the thread that finished the store read, so the network calls run
     * there.
     */
    public Task<List<BiliChatMessage>> loadOlderMessages(final String roomId, final long cursor) {
        return Task.call(new Callable<List<BiliChatMessage>>() {
            @Override
            public List<BiliChatMessage> call() throws Exception {
                return fetchOlderMessages(roomId, cursor);
            }
        }, executor).onSuccess(new Continuation<List<BiliChatMessage>, List<BiliChatMessage>>() {
            @Override
            public List<BiliChatMessage> then(Task<List<BiliChatMessage>> task) throws Exception {
                List<BiliChatMessage> messages = task.getResult();
                if (messages.isEmpty()) {
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    messages = ResponseHelper.getGeneralBody(getMessageApi().getMessageList(
                            accessKey, roomId, 1, String.valueOf(cursor)).execute());
                    if (messages.size() > 0) {
                        cacheMessages(roomId, messages);
                    } else {
                        // An empty server page means no older history. The placeholder is stored
                        // so a later cached read can end at it instead of asking the server again.
                        saveEmptyPlaceholder(roomId);
                    }

                    return messages;
                }

                BiliChatMessage last = messages.get(messages.size() - 1);
                if (placeholderMessage.equals(last)) {
                    messages.remove(last);
                } else if (messages.size() < 20) {
                    // if less than 1 hole page, then expand hole
                    long expandToProgress = 0;
                    // Scans back from the end for the last row confirmed by the server (status 0,
                    // id above 0) and fetches from its cursor. Example: if five rows end with two
                    // rows of status 2, the third row's cursor is used. If no row qualifies, the
                    // request goes out with cursor "0".
                    for (int i = messages.size() - 1; i >= 0; --i) {
                        last = messages.get(i);
                        if (last.mStatus == 0 && last.mId > 0) {
                            expandToProgress = last.mCursor;
                            break;
                        }
                    }
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    List<BiliChatMessage> moreMessages = ResponseHelper.getGeneralBody(getMessageApi()
                            .getMessageList(accessKey, roomId, 1,
                                    String.valueOf(expandToProgress)).execute());
                    if (moreMessages.isEmpty()) {
                        saveEmptyPlaceholder(roomId);
                    } else {
                        cacheMessages(roomId, moreMessages);
                        // Server rows are appended after the cached ones and also cached for the
                        // next load.
                        messages.addAll(moreMessages);
                    }
                }
                return messages;
            }
        });
    }

    /**
     * Stores the shared placeholder row through persistMessage, on the executor.
     */
    private void saveEmptyPlaceholder(String roomId) {
        persistMessage(roomId, placeholderMessage);
    }

    /**
     * Reads a direction 1 page of cached rows from cursor; the reference keeps the store open
     * during the read.
     */
    private List<BiliChatMessage> fetchOlderMessages(final String roomId, final long cursor) {
        acquire();
        try {
            List<BiliChatMessage> messages = store.getMessagesPage(roomId, 1, cursor);
            return messages;
        } finally {
            release();
        }
    }

    /**
     * The reference is taken before queuing, so the store cannot close between now and the queued
     * write. The write's finally releases it.
     */
    public void cacheMessages(final String roomId, final List<BiliChatMessage> messages) {
        acquire();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    saveMessages(roomId, messages);
                } finally {
                    release();
                }

            }
        });
    }

    /**
     * Rewrites each message in place, then inserts the batch: null text becomes empty, and "[br]"
     * becomes "\n", so "hi[br]there" is stored as two lines. It takes no reference itself, so
     * callers must already hold one.
     */
    public void saveMessages(String roomId, List<BiliChatMessage> messages) {
        for (BiliChatMessage message : messages) {
            if (message.mMessage == null) {
                message.mMessage = "";
            } else {
                message.mMessage = BR_TAG_PATTERN.matcher(message.mMessage).replaceAll("\n");
            }
        }
        store.insertMessages(roomId, messages);
    }

    /**
     * Runs getDraftMap on the Bolts background executor rather than on the manager's handler.
     */
    public Task<Map<String, String>> getDraftMapAsync() {
        return Task.callInBackground(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return getDraftMap();
            }
        });
    }

    /**
     * Synchronous. It takes a reference around the read so the store exists even when no other
     * holder is active.
     */
    public Map<String, String> getDraftMap() {
        acquire();
        try {
            return store.getAllDrafts();
        } finally {
            release();
        }
    }

    public String getDraft(String roomId) {
        acquire();
        try {
            return store.getDraft(roomId);
        } finally {
            release();
        }
    }

    /**
     * An empty or null remark deletes the draft instead of saving it. Either way, a
     * RoomRemarkEvent is posted after the write, on the executor thread.
     */
    public void saveDraft(final String roomId, final String remark) {
        acquire();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(remark)) {
                        store.deleteDraft(roomId);
                    } else {
                        store.saveDraft(roomId, remark);
                    }
                    // The shared event object is overwritten for every post, so subscribers should
                    // read its fields during delivery.
                    RoomRemarkEvent e = RoomRemarkEvent.sharedInstance;
                    e.roomId = roomId;
                    e.remark = remark;
                    eventBus.post(e);
                } finally {
                    release();
                }
            }
        });
    }

    /**
     * Created lazily and set back to null by the last release, so callers get a new service after
     * the manager is reacquired.
     */
    public final BiliMessageApiService getMessageApi() {
        if (messageApi == null) {
            messageApi = ServiceFactory.create(BiliMessageApiService.class);
        }
        return messageApi;
    }

    /**
     * Starts an asynchronous room query; its response is not read here.
     */
    public void syncRooms() {
        String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
        getMessageApi().queryRooms(accessKey).enqueue();
    }

    public void startRoomPolling() {
        paused = false;
        // Posts a single room fetch to the handler. The fetch resolves a pending getRoomsTask
        // result if there is one; otherwise it posts the room list on the bus unless paused. The
        // runnable does not post itself again; only resumePolling re-posts it.
        roomFetchTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("BLMSG","fetch chat room");
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    List<BiliChatRoom> rooms = ResponseHelper.getGeneralBody(getMessageApi().queryRooms(accessKey).execute());
                    for (BiliChatRoom room : rooms) {
                        if (!TextUtils.isEmpty(room.mLastMsg)) {
                            room.mLastMsg = BR_TAG_PATTERN.matcher(room.mLastMsg).replaceAll("\n");
                        }
                    }

                    // The first result after getRoomsTask goes to that task and not to the bus.
                    if (roomsSource != null) {
                        roomsSource.setResult(rooms.toArray(new BiliChatRoom[rooms.size()]));
                        roomsSource = null;
                    } else if (paused) {
                        return;
                    } else {
                        eventBus.post(rooms);
                    }
                } catch (Exception e) {
                    if (roomsSource != null) {
                        roomsSource.setError(e);
                        roomsSource = null;
                    }

                    // A server API error drops roomFetchTask, so resumePolling will not post it
                    // again. Other exceptions keep it.
                    if (e instanceof BiliApiException) {
                        roomFetchTask = null;
                        return;
                    }
                }

                // When not paused and the last release has dropped the API service, the runnable
                // reference is cleared as well.
                if (!paused && (messageApi == null || roomFetchTask == null)) {
                    roomFetchTask = null;
                }
            }
        };

        handler.post(roomFetchTask);
    }

    /**
     * Cancels a queued room fetch and forgets the runnable. A fetch already running still
     * finishes.
     */
    public void stopRoomPolling() {
        if (roomFetchTask != null) {
            handler.removeCallbacks(roomFetchTask);
            roomFetchTask = null;
        }
    }

    /**
     * Room polling is paused during the delete, so a fetch that runs then does not post a list to
     * the bus. resumePolling in finally re-posts the fetch 5 seconds later. The task returns true
     * only for response status 1; a null body gives false, and request errors fail the task.
     */
    public Task<Boolean> deleteRoom2(final BiliChatRoom room) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pausePolling();
                try {
                    syncRooms();
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    CommonResp res = ResponseHelper.getGeneralBody(getMessageApi().deleteRoom(accessKey, room.mId).execute());
                    return res == null ? false : res.status == 1;
                } finally {
                    resumePolling();
                }
            }
        });
    }

    /**
     * Acts only on a change from paused to running. The fetch is re-posted after 5000 ms if a
     * runnable still exists.
     */
    public void resumePolling() {
        if (paused) {
            paused = false;
            if (roomFetchTask != null) {
                handler.postDelayed(roomFetchTask, 5000);
            }
        }
    }

    /**
     * Cancels any queued room fetch and sets paused. A fetch already running sees paused and skips
     * posting to the bus.
     */
    public void pausePolling() {
        if (!paused) {
            if (roomFetchTask != null) {
                handler.removeCallbacks(roomFetchTask);
            }
            paused = true;
        }
    }

    public Task<BiliChatRoom> openRoom2(final BiliChatRoom chatRoom) {
        // A room with both an id and a target mid is complete and is returned as is. Otherwise the
        // server opens it, by id when known and else by target mid.
        if (!TextUtils.isEmpty(chatRoom.mId) && chatRoom.mTargetMid != 0) {
            return Task.forResult(chatRoom);
        }

        syncRooms();

        final Task<BiliChatRoom>.TaskCompletionSource source;
        final String key;
        // Sharing key: for example, a room with no id and target mid 42 uses "mid-42".
        if (!TextUtils.isEmpty(chatRoom.mId)) {
            key = chatRoom.mId;
        } else if (chatRoom.mTargetMid != 0) {
            key = "mid-" + chatRoom.mTargetMid;
        } else {
            key = "NONE";
        }

        if (!pendingRoomTasks.containsKey(key)) {
            BiliLog.logVerbose("BLMSG","pending task miss, key=" + key);
            final Task<BiliChatRoom>.TaskCompletionSource completionSource = Task.create();

            ApiCallback<BiliChatRoom> callback = new ApiCallback<BiliChatRoom>() {
                @Override
                public void onSuccess(BiliChatRoom room) {
                    completionSource.setResult(room);
                    pendingRoomTasks.remove(key);
                }

                @Override
                public void onError(Throwable e) {
                    // With a known room id, a network failure falls back to the room passed in
                    // rather than failing the task.
                    if (e instanceof IOException && !TextUtils.isEmpty(chatRoom.mId)) {
                        completionSource.setResult(chatRoom);
                    } else {
                        completionSource.setError((Exception) e);
                    }
                    pendingRoomTasks.remove(key);
                }
            };

            String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
            if (!TextUtils.isEmpty(chatRoom.mId)) {
                getMessageApi().openRoom(accessKey, chatRoom.mId, null)
                        .enqueue(callback);
            } else if (chatRoom.mTargetMid != 0) {
                getMessageApi().openRoom(accessKey, null, chatRoom.mTargetMid)
                        .enqueue(callback);
            } else {
                // With neither id nor mid, the task fails at once. The source is still stored
                // under "NONE", so later such calls get the same failed task.
                completionSource.setError(
                        new IllegalArgumentException("neither rid nor mid is exists"));
            }

            pendingRoomTasks.put(key, completionSource);

            source = completionSource;
        } else {
            BiliLog.logVerbose("BLMSG","pending task hit, key=" + key);
            source = pendingRoomTasks.get(key);
        }

        return source.getTask();
    }

    /**
     * The counter and the store are guarded by the lock. The store is created on demand after any
     * release has closed it.
     */
    public void acquire() {
        synchronized (this) {
            ++refCount;
            if (store == null) {
                store = new MessageDao(appContext);
            }
        }
    }

    /**
     * Drops one reference. At zero it closes and clears the store, then, outside the lock, resets
     * paused, stops room polling, clears per-room polling and drops the API service. A PollingTask
     * still queued on the handler then finds its room gone from pollingTasks and does not
     * reschedule.
     */
    public void release() {
        boolean canClose;

        synchronized (this) {
            canClose = --refCount == 0;
            if (canClose && !store.isClosed()) {
                store.close();
                store = null;
            }
        }

        if (canClose) {
            paused = false;

            stopRoomPolling();
            pollingTasks.clear();
            messageApi = null;
        }
    }

    /**
     * Closeable support: releases one reference taken by getInstance or acquire.
     */
    @Override
    public void close() {
        release();
    }

    /**
     * Sends one message on a background thread. The room's PollingTask is suspended so no poll
     * runs during the send, and it is re-posted 500 ms later on both success and failure.
     */
    public Task<BiliChatMessage> sendMessage2(final String roomId, final BiliChatMessage message) {
        return Task.callInBackground(new Callable<BiliChatMessage>() {
            @Override
            public BiliChatMessage call() throws Exception {
                Runnable task = pollingTasks.get(roomId);
                if (task != null) {
                    handler.removeCallbacks(task);
                }

                BiliChatMessage reply = message;
                SendMsgResp resp;

                try {
                    String msg = message.mMessage;
                    // Turns each "\n" into "[br]", with ii marking the start of text not yet
                    // copied. For "ab\ncd", it copies "ab", adds "[br]", then at the last index
                    // copies "cd", giving "ab[br]cd"; "a\n" gives "a[br]".
                    if (msg.indexOf('\n') >= 0) {
                        char[] chars = new char[msg.length()];
                        msg.getChars(0, msg.length(), chars, 0);
                        StringBuilder processed = new StringBuilder(chars.length);
                        for (int i = 0, ii = 0; i < chars.length; i++) {
                            if (chars[i] == '\n') {
                                if (i > ii) {
                                    processed.append(chars, ii, i - ii);
                                }
                                processed.append("[br]");
                                ii = i + 1;
                            } else if (i == chars.length - 1) {
                                processed.append(chars, ii, chars.length - ii);
                            }
                        }
                        msg = processed.toString();
                    }

                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    resp = ResponseHelper.getGeneralBody(getMessageApi()
                            .sendMessage(accessKey, roomId, msg).execute());
                } catch (Exception e) {
                    // A failed request stores the message with status 2 and rethrows, so the task
                    // faults.
                    message.mStatus = 2;
                    persistMessage(roomId, message);
                    if (task != null) {
                        handler.postDelayed(task, 500);
                    }
                    throw e;
                }

                // On status 1, the server's copy replaces the local one in the store. Otherwise
                // the local message itself is marked status 2 and stored over itself.
                if (resp != null && resp.status == 1) {
                    reply = resp.msg;
                    reply.mMessage = BR_TAG_PATTERN.matcher(reply.mMessage)
                            .replaceAll("\n");
                } else {
                    reply.mStatus = 2;
                }

                updateStoredMessage(roomId, message, reply);

                if (task != null) {
                    handler.postDelayed(task, 500);
                }
                return reply;
            }
        });
    }

    /**
     * Replaces oldMessage with newMessage for the room on the executor, with a reference held
     * until the write ends.
     */
    private void updateStoredMessage(final String roomId, final BiliChatMessage oldMessage,
                                     final BiliChatMessage newMessage) {
        acquire();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store.updateMessage(roomId, oldMessage, newMessage);
                } finally {
                    release();
                }
            }
        });
    }

    /**
     * Inserts one message on the executor, holding a reference for the queued write.
     */
    private void persistMessage(final String roomId, final BiliChatMessage message) {
        acquire();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store.insertMessage(roomId, message);
                } finally {
                    release();
                }

            }
        });
    }

    /**
     * Returns true only for response status 1; a null body gives false.
     */
    public Task<Boolean> blockUser2(final long mid) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                CommonResp res = ResponseHelper.getGeneralBody(getMessageApi()
                        .blockUser(accessKey, mid).execute());
                return res == null ? false : res.status == 1;
            }

        });
    }

    /**
     * Same contract as blockUser2: true only for status 1.
     */
    public Task<Boolean> unblockUser2(final long mid) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                CommonResp res = ResponseHelper.getGeneralBody(getMessageApi()
                        .unblockUser(accessKey, mid).execute());
                return res == null ? false : res.status == 1;
            }

        });
    }

    /**
     * Starts at most one PollingTask per room; a second call for a polled room is ignored, cursor
     * included. A cursor of zero or below becomes -1, so the first run derives the cursor from the
     * cache. The first run happens 500 ms later.
     */
    public void startPolling(final String roomId, long cursor) {
        if (pollingTasks.get(roomId) == null) {
            PollingTask task = new PollingTask();
            task.roomId = roomId;
            task.cursor = cursor <= 0 ? -1 : cursor;
            pollingTasks.put(roomId, task);
            handler.postDelayed(task, 500);
        }
    }

    /**
     * Removes the room's task and its queued post. A run already in progress stops rescheduling
     * when it finds the room gone.
     */
    public void stopPolling(String roomId) {
        if (pollingTasks.get(roomId) != null) {
            Runnable task = pollingTasks.remove(roomId);
            handler.removeCallbacks(task);
        }
    }

    /**
     * Per-room poll loop run on the manager's handler. Each pass finds a starting cursor, fetches
     * messages newer than it, stores them, notifies the bus and re-posts itself.
     */
    class PollingTask implements Runnable {

        /**
         * Cursor of the newest known message; -1 or 0 means it still has to be found.
         */
        long cursor = -1;
        String roomId = null;

        @Override
        public void run() {
            if (roomId == null) {
                return;
            }

            List<BiliChatMessage> messages = Collections.emptyList();
            if (cursor <= 0) {
                // newestMessage stays null only when the cache is empty. Otherwise the cursor is
                // taken from the first cached message that has a server id, or from the last
                // cached message when none has.
                BiliChatMessage newestMessage = null;
                List<BiliChatMessage> cachedMessages = fetchLatestMessages(roomId);
                if (store == null) {
                    // manager released, nothing to do
                    return;
                }
                for (int i = 0, ii = cachedMessages.size(); i < ii; ++i) {
                    newestMessage = cachedMessages.get(i);
                    if (newestMessage.mId > 0) {
                        break;
                    }
                }
                // With an empty cache, the newest page is fetched from the server instead. A
                // BiliApiException ends polling for the room; other failures leave messages empty,
                // and the task retries after 3 s.
                if (newestMessage == null) {
                    try {
                        String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                        messages = ResponseHelper.getGeneralBody(getMessageApi().getMessageList(accessKey, roomId,
                                1, null).execute());
                    } catch (Exception e) {
                        if (e instanceof BiliApiException) {
                            pollingTasks.remove(roomId);
                            return;
                        }
                    }
                } else {
                    cursor = newestMessage.mCursor;
                }
            }

            // Fetches messages after cursor in direction 2. This is skipped when the previous
            // branch already produced messages or when no cursor is known yet.
            if (messages.isEmpty() && cursor > 0) {
                try {
                    String accessKey = BiliAccount.getInstance(appContext).getAccessKey();
                    messages = ResponseHelper.getGeneralBody(getMessageApi()
                            .getMessageList(accessKey, roomId, 2, String.valueOf(cursor)).execute());
                } catch (Exception e) {
                    if (e instanceof BiliApiException) {
                        pollingTasks.remove(roomId);
                        return;
                    }
                }
            }

            if (!messages.isEmpty()) {
                try {
                    // A failure while applying logs and returns without re-posting. This ends the
                    // room's loop, while its entry stays in pollingTasks.
                    applyMessages(messages);
                } catch (Exception e) {
                    BiliLog.logError("BLMSG",
                            "polling message action crashed! mApi=%s,mPollingMessagesActions=%d\n%s",
                            messageApi, pollingTasks.size(), Log.getStackTraceString(e));
                    return;
                }
            }

            // messageApi is null after the last release, and the room is missing after
            // stopPolling. Either case ends the loop here, even if stopPolling ran during this
            // pass.
            if (messageApi == null || pollingTasks.indexOfKey(roomId) < 0) {
                pollingTasks.remove(roomId);
                return;
            }

            // A full page of 20 or more suggests more messages are waiting, so the next poll comes
            // after 1 s. A pass with, say, 5 messages waits 3 s.
            if (messages.size() >= 20) {
                BiliLog.logInfo("BLMSG",
                        "schedule polling message action at next 1s");
                handler.postDelayed(this, 1000);
            } else {
                BiliLog.logInfo("BLMSG",
                        "schedule polling message action at next 3s");
                handler.postDelayed(this, 3000);
            }
        }

        /**
         * Holds a reference while saving so the store stays open. The event gets the cursor this
         * fetch started from; then cursor advances to the first message's cursor, which is treated
         * as the newest.
         */
        private void applyMessages(List<BiliChatMessage> messages) {
            acquire();

            MessagesUpdateEvent e = MessagesUpdateEvent.INSTANCE;
            e.roomId = roomId;
            e.cursor = cursor;

            try {
                cursor = messages.get(0).mCursor;
                saveMessages(roomId, messages);
            } finally {
                release();
            }

            BiliLog.logInfo("BLMSG",
                    "notify message update: " + roomId + ", cursor=" + e.cursor + ", newest=" + cursor);

            // The same shared event instance is posted every time. If saving throws, nothing is
            // posted, and run's catch ends the loop.
            eventBus.post(MessagesUpdateEvent.INSTANCE);
        }
    }
}
