/*
 * Hosts the download manager inside a service that other components drive through Messenger
 * messages, start intents and broadcasts. Requests, intents and receiver events all become
 * messages on one worker HandlerThread. There, ServiceHandler routes each one by its what code to
 * a method that calls the download manager. Messages that arrive before the manager is initialized
 * are held and replayed when message 1001 is handled. Results and progress flow back through the
 * DownloadNotifier thread, either to the requesting messenger or to every registered client. After
 * onDestroy, the destroyed flag turns later posts and handled messages into no-ops. An idle check
 * stops the service once no clients remain and all tasks are finished.
 */
package com.bilibili.videodownloader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.DownloadDispatcher;
import app.player.DownloadLog;
import app.player.ErrorReporter2;
import android.support.v4.util.ArrayMap;
import app.player.VideoDownloadManager;

import com.bilibili.videodownloader.action.ServiceCustomizableAction;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDownloadService extends Service
        implements VideoDownloadManager.Listener<VideoDownloadEntry> {

    /**
     * Time of the last immediate progress flush, on the elapsedRealtime clock. onEntryProgress
     * measures its 320 ms batching window from this value.
     */
    private long lastNotifyTime;
    /**
     * Set when onEntryUpdated hands a non-playable entry to DownloadDispatcher.startDownload, and
     * cleared when it calls stopForeground, so each switch happens once per transition.
     */
    private boolean isForeground;
    private HandlerThread workerThread;
    protected DownloadNotifier notifier;

    /**
     * Created in onCreate. Once it is true, the post and remove helpers skip the handler, which
     * onDestroy sets to null right afterwards.
     */
    private AtomicBoolean destroyed;
    protected VideoDownloadManager downloadManager;

    @Nullable
    private Messenger messenger;
    @Nullable
    protected ServiceHandler handler;

    /**
     * Latest progress for each entry id, waiting for a batched flush. A newer update for the same
     * id replaces the older one.
     */
    private ArrayMap<String, VideoDownloadProgress> pendingProgress;
    /**
     * Stays false until the first connectivity broadcast after registration has been seen.
     */
    private boolean networkReceiverPrimed = false;

    public VideoDownloadService() {
        // The clock starts at construction, so progress updates within 320 ms of creation are
        // batched.
        lastNotifyTime = SystemClock.elapsedRealtime();
        pendingProgress = new ArrayMap<>();
    }

    @Override
    public void onCreate() {
        DownloadLog.warn("VideoDownloadService", "service create");

        notifier = new DownloadNotifier(new LinkedBlockingQueue<Message>());
        notifier.start();

        workerThread = new HandlerThread("download-worker",
                Process.THREAD_PRIORITY_FOREGROUND);
        workerThread.start();

        // The handler runs on the worker looper, so every message handler below runs on that one
        // thread, one at a time.
        handler = new ServiceHandler(workerThread.getLooper());

        // Clients bind to this messenger's binder, so their requests enter the same queue as
        // internal messages.
        messenger = new Messenger(handler);
        downloadManager = new VideoDownloadManager(this);
        downloadManager.initLoadTasks(handler);
        destroyed = new AtomicBoolean(false);
        registerReceivers();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system recreate the service after it is killed, which may deliver
        // a null intent. handleIntent accepts null.
        return Service.START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public final void onDestroy() {
        DownloadLog.warn("VideoDownloadService", "service destroy");
        DownloadDispatcher.cancelAllNotifications(this.getApplicationContext());
        super.onDestroy();
        stopForeground(true);
        downloadManager.release();
        unregisterReceivers();
        // Set before the handler is cleared and nulled, so postMessageDelayed and removeMessages2
        // stop using it. handleMessage also checks this flag and ignores anything still queued.
        destroyed.set(true);
        // Passing null removes every pending callback and message, including delayed progress
        // flushes and idle checks.
        handler.removeCallbacksAndMessages(null);
        workerThread.quit();
        notifier.shutdown();
        messenger = null;
        handler = null;
    }

    public Looper getWorkerLooper() {
        // Throws instead of returning a dead looper when called before onCreate or after onDestroy
        // has quit the thread.
        if (workerThread == null || !workerThread.isAlive()) {
            throw new IllegalStateException("download worker thread is not initialized");
        }
        return workerThread.getLooper();
    }

    private boolean isDestroyed() {
        return destroyed.get();
    }

    private void postMessageNow(Message msg) {
        postMessageDelayed(msg, 0L);
    }

    private void postMessageDelayed(Message msg, long delay) {
        // handler is non-null whenever destroyed is false, because onCreate sets it first and
        // onDestroy nulls it only after setting the flag.
        if (!destroyed.get()) {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    private void removeMessages2(int what) {
        if (!destroyed.get()) {
            handler.removeMessages(what);
        }
    }

    private void handleIntent(Intent intent) {
        String act = intent != null ? intent.getAction() : null;
        // Only this action is handled; any other intent, or a null one, is ignored. Each non-null
        // action in the list becomes its own 1003 message, and they are handled in list order on
        // the worker thread.
        if ("videodownload_customizable_action_by_service".equals(act)) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // The class loader must be set before the parcelables are read, or the Bundle
                // cannot rebuild ServiceCustomizableAction objects.
                data.setClassLoader(ServiceCustomizableAction.class.getClassLoader());
                ArrayList<ServiceCustomizableAction> actions = data.getParcelableArrayList(
                        "videodownload_service_customizable_key");
                if (actions != null && actions.size() > 0) {
                    for (ServiceCustomizableAction act1 : actions) {
                        if (act1 != null) {
                            Message m = Message.obtain(null, 1003, act1);
                            postMessageNow(m);
                        }
                    }
                }
            }
        }
    }

    protected void registerReceivers() {
        IntentFilter filter;

        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file URI, and a filter without this data scheme would not match
        // them.
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        registerReceiver(mediaReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("videodownload_customizable_action_by_broadcast");
        // With a broadcast permission set, only senders holding this package-specific permission
        // reach actionReceiver.
        registerReceiver(actionReceiver, filter, getPackageName() + ".permission.DOWNLOAD", null);
    }

    public void unregisterReceivers() {
        unregisterReceiver(actionReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(mediaReceiver);

        actionReceiver = null;
        networkReceiver = null;
        mediaReceiver = null;
    }

    @Override
    public void onEntryUpdated(VideoDownloadEntry entry) {
        DownloadLog.infoFormat("VideoDownloadService", "service notify entry state: %s, %d",
                entry.describe(), entry.getState());

        // A playable entry ends foreground only when every task is finished. Any other entry
        // starts foreground the first time it arrives through DownloadDispatcher.startDownload.
        if (entry.isPlayable()) {
            if (isForeground && downloadManager.allTasksFinished()) {
                stopForeground(true);
                isForeground = false;
                DownloadLog.warn("VideoDownloadService", "service stop foreground");
            }
        } else {
            if (!isForeground) {
                DownloadDispatcher.startDownload(VideoDownloadService.this, entry);
                isForeground = true;
                DownloadLog.warn("VideoDownloadService", "service start foreground");
            }
        }

        // Every state change also goes through the progress batching in onEntryProgress.
        onEntryProgress(entry);
    }

    @Override
    public void onEntryProgress(VideoDownloadEntry entry) {
        if (isDestroyed()) {
            return;
        }
        DownloadLog.warn("VideoDownloadService", "service notify entry progress");

        DownloadDispatcher.startDownload(getApplicationContext(), entry);

        // save progress and group them to flush later
        removeMessages2(10018);
        pendingProgress.put(entry.getEntryId(), entry.createProgress());

        long current = SystemClock.elapsedRealtime();
        long interval = current - lastNotifyTime;
        // Holds updates while no more than 320 ms have passed since the last immediate flush,
        // unless the batch holds exactly 100 entries. Example: the last flush was 120 ms ago, so a
        // flush is posted 200 ms later; at 400 ms the batch flushes at once.
        if (interval <= 320L
                && pendingProgress.size() != 100) {
            Message m2 = Message.obtain(null, 10018);
            postMessageDelayed(m2, 320L - interval);
            return;
        }

        DownloadLog.warnFormat("VideoDownloadService", "service force to notify entries, size: %d, interval %s",
                pendingProgress.size(), "" + interval);

        flushPendingProgress();
        // Only an immediate flush resets the window. The delayed path through flushProgressDelayed
        // leaves lastNotifyTime unchanged.
        lastNotifyTime = current;
    }

    @Override
    public void onDanmakuFinished(int dmId) {
        // arg1 carries the id. The message has no replyTo, so the notifier broadcasts it to every
        // client.
        Message m = Message.obtain(null, 10028);
        m.arg1 = dmId;
        notifier.enqueue(m);
    }

    private void flushPendingProgress() {
        // Copies the values into a new list, so clearing the map at the end does not empty the
        // list handed to the manager and the clients.
        ArrayList<VideoDownloadProgress> progress = new ArrayList<>();
        progress.addAll(pendingProgress.values());
        downloadManager.onDownloadProgress(progress);
        Message m = Message.obtain(null, 10004);
        m.getData().putParcelableArrayList("entry", progress);
        // Sent without a replyTo, so the batch goes to every registered client under the key
        // entry.
        notifier.enqueue(m);
        pendingProgress.clear();
    }

    private void flushProgressDelayed(Message msg) {
        DownloadLog.warnFormat("VideoDownloadService", "service delay to notify entries by interval time, size: %d",
                pendingProgress.size());
        flushPendingProgress();
    }

    private void handleRegisterClient(Message msg) {
        Messenger m = msg.replyTo;
        if (m != null) {
            // A new client cancels any pending idle stop.
            removeMessages2(1005);
            DownloadLog.warn("VideoDownloadService", "service notify to register client");
            notifier.addClient(m);
        }
    }

    private void handleUnregisterClient(Message msg) {
        Messenger m = msg.replyTo;
        if (m != null) {
            DownloadLog.warn("VideoDownloadService", "service notify to unregister client");
            notifier.removeClient(m);
            // Schedules an idle check 300000 ms later, and only when the last client has left and
            // all tasks are finished. Any earlier check is removed first, so the timer restarts.
            if (notifier.hasNoClients() && downloadManager.allTasksFinished()) {
                DownloadLog.debug("VideoDownloadService", "service prepare to stop idle service");
                removeMessages2(1005);
                postMessageDelayed(Message.obtain(null, 1005),
                        300000L);
            }
        }
    }

    private void handleCustomAction(Message msg) {
        if (msg.obj instanceof ServiceCustomizableAction) {
            // Any custom action counts as activity, so a pending idle stop is cancelled.
            removeMessages2(1005);
            ServiceCustomizableAction act = (ServiceCustomizableAction) msg.obj;
            DownloadLog.infoFormat("VideoDownloadService", "service perform custom action: %s",
                    act.getActionName());
            act.applyTo(downloadManager, getApplicationContext());
        }
    }

    private void handleIdleCheck(Message msg) {
        // Checks both conditions again when the check fires, since a client or a task may have
        // arrived during the delay. If either fails, it drops any other queued idle check.
        if (downloadManager.allTasksFinished() && notifier.hasNoClients()) {
            DownloadLog.debug("VideoDownloadService", "service stop idle service");
            stopSelf();
        } else {
            removeMessages2(1005);
        }
    }

    protected void loadEntries(Message msg) {
        ArrayList<? extends VideoDownloadEntry> result;
        result = queryEntries(msg);
        if (result != null && msg.replyTo != null) {
            DownloadLog.infoFormat("VideoDownloadService", "service load entries, type: %d, size: %d",
                    msg.arg1, result.size());
            Messenger replyTo = msg.replyTo;

            // Sends the entries in blocks of 100 taken from the front, marked as having more. The
            // last block, of at most 100, goes out after the loop marked final. Example: 250
            // entries go as 100, 100, then 50 final; 200 entries go as 100, then 100 final.
            while (result.size() > 100) {
                boolean hasMore;
                List<? extends VideoDownloadEntry> subList = result.subList(0,
                        100);
                ArrayList<? extends VideoDownloadEntry> entries = new ArrayList<>(
                        subList);
                // Clearing the sublist view removes those entries from result itself, which
                // shrinks it for the next pass.
                subList.clear();
                hasMore = !result.isEmpty();
                sendEntryList(replyTo, entries, hasMore);
                if (!hasMore) {
                    break;
                }
            }
            // An empty but non-null result still sends one empty final batch.
            sendEntryList(replyTo, result, false);
            downloadManager.cancelTaskLoader();
        } else {
            DownloadLog.warn("VideoDownloadService", "service load entries is empty");
        }
    }

    @Nullable
    protected ArrayList<? extends VideoDownloadEntry> queryEntries(Message msg) {
        // Returns null when the type is not 0 to 3, when the Bundle is missing, or when the key is
        // absent or empty. loadEntries then logs the case and sends nothing.
        ArrayList<? extends VideoDownloadEntry> result = null;

        int type = msg.arg1;
        if (type == 0) {
            result = downloadManager.getAllEntries();
        } else {
            Bundle data = msg.peekData();
            if (data != null) {
                if (type == 1) {
                    // -1 is the default for an absent key and is treated as having no id.
                    long avid = data.getLong("entry_key", -1L);
                    if (avid != -1L) {
                        result = downloadManager.getAvPageEntries(avid);
                    }
                } else if (type == 2) {
                    String seasonId = data.getString("entry_key");
                    if (!TextUtils.isEmpty(seasonId)) {
                        result = downloadManager.getSeasonEntries(seasonId);
                    }
                } else if (type == 3) {
                    ArrayList<Long> selectedEntries = null;
                    try {
                        // The cast checks only for ArrayList, not the element type. An exception
                        // here is reported and leaves the selection null.
                        selectedEntries = (ArrayList<Long>) data.getSerializable("entry_key");
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }

                    if (selectedEntries != null && !selectedEntries.isEmpty()) {
                        result = downloadManager.getAvPageEntriesByIds(selectedEntries);
                    }
                }
            }
        }

        return result;
    }

    private void sendEntryList(Messenger replyTo,
                               ArrayList<? extends VideoDownloadEntry> entries,
                               boolean hasMore) {
        Message m = Message.obtain(null, 10002);
        // With replyTo set, the notifier sends this batch only to the requester instead of
        // broadcasting it.
        m.replyTo = replyTo;
        Bundle data = m.getData();
        data.putParcelableArrayList("entry_list", entries);
        data.putBoolean("entry_list_has_more", hasMore);
        notifier.enqueue(m);
    }

    protected void startDownload(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            data.setClassLoader(VideoDownloadEntry.class.getClassLoader());
            VideoDownloadEntry entry = data.getParcelable("entry");
            if (entry != null && entry.isValid()) {
                DownloadLog.warn("VideoDownloadService", "service start download entry");
                downloadManager.resumeEntry(entry);
            }
        }
    }

    protected void stopDownload(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            // The default string marks an absent key, and a request without one is ignored.
            String taskId = data.getString("entry_key", "fucking");
            if (taskId.equals("fucking")) {
                return;
            }
            DownloadLog.warn("VideoDownloadService", "service stop download entry");
            downloadManager.stopTaskById(taskId);
        }
    }

    protected void removeDownloads(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            String[] entryKeys = data.getStringArray("entry_key_arr");
            if (entryKeys != null && entryKeys.length != 0) {
                DownloadLog.warn("VideoDownloadService", "service remove download entry");
                downloadManager.pauseActiveTasks(entryKeys);
            }
        }
    }

    private void loadTasks(Message msg) {
        // An arg2 of 1, which the media-mounted receiver sets, forces a full reload. Any other
        // value loads only if needed.
        if (msg.arg2 == 1) {
            DownloadLog.warn("VideoDownloadService", "service force to load tasks");
            downloadManager.loadAllTasks();
        } else {
            DownloadLog.warn("VideoDownloadService", "service load tasks");
            downloadManager.loadIfNeeded();
        }
    }

    private void startAll(Message msg) {
        DownloadLog.warn("VideoDownloadService", "service start all");
        downloadManager.startAllTasks(msg.arg1);
    }

    private void stopAll(Message msg) {
        DownloadLog.warn("VideoDownloadService", "service stop all");
        downloadManager.pauseAllTasks();
    }

    private void removeAll(Message msg) {
        DownloadLog.warn("VideoDownloadService", "service remove all");
        downloadManager.stopAllTasks();
    }

    private void handleNetworkChanged(Message msg) {
        if (!downloadManager.allTasksFinished()) {
            DownloadLog.debug("VideoDownloadService", "service network changed");
            // The stop is posted as message 1027 instead of run inline. Any earlier 1027 is
            // removed first, so repeated changes leave at most one stop queued.
            if (!DownloadDispatcher.isDownloadAllowed(getApplicationContext())) {
                removeMessages2(1027);
                postMessageNow(Message.obtain(null, 1027));
            }
        }
    }

    private void recordDownload(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            data.setClassLoader(VideoDownloadEntry.class.getClassLoader());
            VideoDownloadEntry entry = data.getParcelable("entry");
            if (entry != null && entry.isValid()) {
                DownloadLog.warn("VideoDownloadService", "service record download entry");
                downloadManager.recordTask(entry);
            }
        }
    }

    private void resumeDownloads(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            String[] entryKeys = data.getStringArray("entry_key_arr");
            if (entryKeys != null && entryKeys.length != 0) {
                DownloadLog.infoFormat("VideoDownloadService", "service resume download entries, size: %d",
                        entryKeys.length);
                downloadManager.launchTasks(entryKeys, msg.arg1);
            }
        }
    }

    private void resumeDownload(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            String taskId = data.getString("entry_key");
            if (!TextUtils.isEmpty(taskId)) {
                DownloadLog.warn("VideoDownloadService", "service resume download entry");
                downloadManager.startTask(taskId, msg.arg1);
            }
        }
    }

    private void updateDanmaku(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            String[] entryKeys = data.getStringArray("entry_key_arr");
            if (entryKeys != null && entryKeys.length != 0) {
                DownloadLog.warn("VideoDownloadService", "service update danmaku");
                downloadManager.startTasks(entryKeys, msg.arg1);
            }
        }
    }

    private void finishDanmakuUpdate(Message msg) {
        Bundle data = msg.peekData();
        if (data != null) {
            String[] entryKeys = data.getStringArray("entry_key_arr");
            if (entryKeys != null && entryKeys.length != 0) {
                DownloadLog.warn("VideoDownloadService", "service update danmaku finish");
                downloadManager.pauseTasks(entryKeys);
            }
        }
    }

    private void handleMediaUnmounted(Message msg) {
        DownloadLog.warn("VideoDownloadService", "service media unmounted");
        downloadManager.removeMissingTasks();
    }

    // BroadcastReceiver for custom actions
    @Nullable
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        // Unpacks the extras the same way handleIntent does: each non-null action is posted as a
        // separate 1003 message.
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadLog.debug("VideoDownloadService", "service receive broadcast download folder changed");
            Bundle data = intent.getExtras();
            if (data == null) {
                return;
            }
            data.setClassLoader(ServiceCustomizableAction.class.getClassLoader());
            ArrayList<ServiceCustomizableAction> actions = data.getParcelableArrayList("videodownload_service_customizable_key");
            if (actions != null && actions.size() > 0) {
                for (ServiceCustomizableAction act : actions) {
                    if (act != null) {
                        Message m = Message.obtain(null, 1003, act);
                        postMessageNow(m);
                    }
                }
            }
        }
    };

    // BroadcastReceiver for External Storage
    @Nullable
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadLog.debug("VideoDownloadService", "service receive broadcast media mounted or unmounted");
            // Both branches first cancel any pending 1011 and 1039, so only the last event in a
            // 4000 ms burst of mounts and ejects takes effect. A mount forces a full task reload
            // through arg2 = 1.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                removeMessages2(1011);
                removeMessages2(1039);
                Message msg = Message.obtain(null, 1011);
                msg.arg2 = 1;
                postMessageDelayed(msg, 4000L);
            } else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                removeMessages2(1011);
                removeMessages2(1039);
                postMessageDelayed(Message.obtain(null, 1039),
                        4000L);
            }
        }
    };

    // BroadcastReceiver for Network
    @Nullable
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadLog.debug("VideoDownloadService", "service receive broadcast network changed");
            // Registering for the sticky connectivity broadcast delivers the current state at
            // once, which is not a change.
            if (!networkReceiverPrimed) {
                // the first broadcast after registration is skipped
                networkReceiverPrimed = true;
            } else {
                // Debounced: each broadcast restarts a 1000 ms delay, so a burst of changes
                // produces one 1031 check.
                removeMessages2(1031);
                Message msg = Message.obtain(null, 1031);
                postMessageDelayed(msg, 1000L);
            }
        }
    };

    protected class ServiceHandler extends Handler {
        /**
         * Copies of messages received before the download manager is initialized. Message 1001
         * replays them in arrival order.
         */
        private ArrayDeque<Message> pendingMessages;

        ServiceHandler(Looper looper) {
            super(looper);
            pendingMessages = new ArrayDeque<>();
        }

        @Override
        public final void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            if (!downloadManager.isInitialized()) {
                // queue messages until the manager is initialized
                if (msg.what == 1009) {
                    Iterator<Message> iterator = pendingMessages.iterator();
                    while (iterator.hasNext()) {
                        Message m = iterator.next();
                        if (msg.replyTo.equals(m.replyTo)) {
                            iterator.remove();
                        }
                    }
                } else {
                    // A copy is stored because the Looper recycles the original once handleMessage
                    // returns.
                    Message m = this.obtainMessage();
                    m.copyFrom(msg);
                    pendingMessages.add(m);
                }
                return;
            }
            processMessage(msg);
        }

        /**
         * Routes each what code to its method. Both live messages and replayed ones come through
         * here, and only after initialization.
         */
        final void processMessage(Message msg) {
            switch (msg.what) {
                case 1007:
                    handleRegisterClient(msg);
                    break;
                case 1009:
                    handleUnregisterClient(msg);
                    break;

                case 1005:
                    handleIdleCheck(msg);
                    break;

                case 1003:
                    handleCustomAction(msg);
                    break;

                case 1011:
                    loadTasks(msg);
                    break;

                case 1033:
                    recordDownload(msg);
                    break;
                case 1013:
                    loadEntries(msg);
                    break;
                case 1021:
                    resumeDownload(msg);
                    break;
                case 1015:
                    startDownload(msg);
                    break;
                case 1017:
                    stopDownload(msg);
                    break;
                case 1019:
                    removeDownloads(msg);
                    break;

                case 1025:
                    startAll(msg);
                    break;
                case 1027:
                    stopAll(msg);
                    break;
                case 1029:
                    removeAll(msg);
                    break;

                case 1031:
                    handleNetworkChanged(msg);
                    break;

                case 1039:
                    handleMediaUnmounted(msg);
                    break;

                case 1023:
                    resumeDownloads(msg);
                    break;

                case 1035:
                    updateDanmaku(msg);
                    break;

                case 1037:
                    finishDanmakuUpdate(msg);
                    break;

                case 10018:
                    flushProgressDelayed(msg);
                    break;

                case 1001:
                    if (!pendingMessages.isEmpty()) {
                        Message m;
                        // Replays the held messages in order. They run synchronously inside this
                        // call, before any later message in the looper queue.
                        for (m = pendingMessages.poll(); m != null; m = pendingMessages.poll()) {
                            processMessage(m);
                        }
                    }
                    break;

                default:
                    // Unknown codes fall through to Handler's default handleMessage, which does
                    // nothing.
                    super.handleMessage(msg);
            }
        }
    }


}
