/*
 * Serializes mod-resource management onto one Looper: a ManagerHandler holds back every request
 * until an init-complete message arrives, then replays the queued requests into the ModWorker
 * scheduler. postInit posts checkInitConditions to the front of that looper. Only if the
 * environment, the ModCacheAccessor repository and the worker all report ready does it send
 * MSG_INIT_COMPLETE. That message sets the handler's initialized flag, wakes waitForInit callers,
 * records tracking data and schedules the delayed network-monitor message. Lookups such as
 * loadResource and getResourcePool read the repository directly and build cache paths through a
 * ModEnvHelper that is created on first use.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.ModNotifyEvent;
import app.player.ModResourceKey;
import app.player.ModUpdateInfo;

import com.bilibili.lib.mod.exception.ModException;

import java.util.LinkedList;
import java.util.List;

class ModResourceManager {

    /**
     * Gates all messages on the initialized flag, which is volatile because waitForInit reads it
     * from caller threads while this looper sets it.
     */
    public class ManagerHandler extends Handler {
        private volatile boolean initialized = false;
        private LinkedList<Message> pendingMessages = new LinkedList<>();

        ManagerHandler(Looper looper) {
            super(looper);
            // Seeding the queue with MSG_INIT_LOCAL_TASKS makes scheduler.start() the first action
            // replayed once init completes, ahead of any request sent earlier.
            pendingMessages.add(Message.obtain(null, MSG_INIT_LOCAL_TASKS));
        }

        @Override
        public void handleMessage(Message msg) {
            // delay handle msg before initialize finished
            if (handleInitMessage(msg)) {
                // handle pending msg after init called
                while (!pendingMessages.isEmpty()) {
                    // Replay order after init is the seeded start task, then requests queued
                    // before init in arrival order, then the extract task if handleInitMessage
                    // appended one; later calls find the list empty and go straight to
                    // processMessage.
                    processMessage(pendingMessages.removeFirst());
                }
                // MSG_INIT_COMPLETE itself also reaches processMessage, where the default branch
                // ignores it.
                processMessage(msg);
            } else {
                // A copy is queued because the Looper recycles msg after handleMessage returns,
                // which would clear its what and obj.
                Message message = obtainMessage();
                message.copyFrom(msg);
                if (pendingMessages == null) {
                    pendingMessages = new LinkedList<>();
                }
                ModLog.info(TAG, "delay handle msg: " + msg.what);
                // Holds at most 50 messages. When full, the oldest request is dropped to make room,
                // but the startup task at the head is kept.
                if (pendingMessages.size() >= 50) {
                    // Example: with 50 queued and the start task at index 0, index 1 is removed,
                    // leaving 49, and the add brings it back to 50.
                    pendingMessages.remove(pendingMessages.getFirst().what == MSG_INIT_LOCAL_TASKS ? 1 : 0);
                }
                pendingMessages.add(message);
            }
        }

        private void processMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_LOCAL_TASKS:
                    ModLog.info(TAG, "try to clear resource");
                    scheduler.start();
                    break;
                case MSG_ADD_REMOTE_TASK:
                    // A non-String obj, including null, becomes a null tag, logged as a refresh of
                    // all configs.
                    String tag = msg.obj instanceof String ? (String) msg.obj : null;
                    ModLog.info(TAG, "try to update remote resource config list: " + (tag == null ? "all" : tag));
                    scheduler.setTag(tag);
                    break;
                case MSG_ADD_EXTRACT_TASK:
                    // Messages whose obj is not a ModUpdateInfo are dropped without logging.
                    if (msg.obj instanceof ModUpdateInfo) {
                        ModLog.info(TAG, "try to update resource");
                        ModUpdateInfo info = (ModUpdateInfo) msg.obj;
                        scheduler.setListener(info);
                    }
                    break;
                case MSG_EXTRACT_LOCAL_TASK:
                    ModLog.info(TAG, "try to extract local resource");
                    scheduler.stop();
                    break;
                case MSG_REGISTER_MONITOR:
                    ModLog.info(TAG, "try to register network monitor");
                    scheduler.release();
                    break;
                default:
                    break;
            }
        }

        private boolean handleInitMessage(Message msg) {
            // Only the first MSG_INIT_COMPLETE does the setup work; once initialized is true any
            // message, including a repeated init message, just returns true.
            if (!initialized && msg.what == MSG_INIT_COMPLETE) {
                // obj carries the elapsedRealtime stamp taken when checkInitConditions began, so a
                // stamp of 1000 ms and a current time of 1450 ms gives a spend of 450.
                long spend = SystemClock.elapsedRealtime() - (Long) msg.obj;
                ModLog.info(TAG, "mod manager init finish, spend: " + spend);
                // The flag is set and notifyAll issued on the manager's monitor, the same lock
                // waitForInit waits on, so a waiting caller wakes at once instead of after its 1 s
                // timeout.
                synchronized (ModResourceManager.this) {
                    initialized = true;
                    ModResourceManager.this.notifyAll();
                }
                if (ModResourceProvider.getManager().isOffline()) {
                    // Appended behind the requests already queued, so the local extract runs after
                    // them in the replay that follows this call.
                    pendingMessages.add(Message.obtain(null, MSG_EXTRACT_LOCAL_TASK));
                } else {
                    ModLog.warn(TAG, "mod manager cancel extract local task");
                }
                ModReportTracker.trackModInit(spend, repository.listMods(null));
                if (envHelper == null) {
                    envHelper = new ModEnvHelper(context);
                }
                ModReportTracker.trackSpace(envHelper.getRootDir());
                ModReportTracker.trackX86Statistics();
                // Called after initialized is set, so the delayed message is processed directly
                // rather than queued.
                scheduleNetworkMonitor();
                ModResourceProvider.notifyChange2(context, new ModNotifyEvent(new ModUpdateInfo.Builder("all", "all").build(), "notify_type_mod_init_finish"));
            }
            return initialized;
        }
    }

    private static final String TAG = "ModResourceManager";

    /**
     * Handler message codes; MSG_INIT_COMPLETE is the one code that ends the pending phase.
     */
    private static final int MSG_INIT_COMPLETE = 101;
    private static final int MSG_INIT_LOCAL_TASKS = 103;
    private static final int MSG_ADD_REMOTE_TASK = 105;
    private static final int MSG_ADD_EXTRACT_TASK = 107;
    private static final int MSG_EXTRACT_LOCAL_TASK = 109;
    private static final int MSG_REGISTER_MONITOR = 111;

    private Context context;
    private ModCacheAccessor repository;
    private ModWorker scheduler;
    private ManagerHandler handler;
    private ModEnvHelper envHelper;
    /**
     * Shared budget of one-second waits across all waitForInit calls; once ten waits are spent,
     * later calls return the current flag immediately.
     */
    private int initWaitCount = 0;

    ModResourceManager(@NonNull Context context, @NonNull Looper looper, @NonNull ModCacheAccessor repository, @NonNull ModWorker worker) {
        this.context = context;
        this.repository = repository;
        this.handler = new ManagerHandler(looper);
        this.scheduler = worker;
    }

    /**
     * Blocks for up to ten one-second waits in total, so a first caller may wait about 10 s, and a
     * later caller then sees initWaitCount at 10 and returns false at once if init never
     * completed. An interrupt is reported and the loop continues.
     */
    synchronized boolean waitForInit() {
        while (initWaitCount < 10 && !handler.initialized) {
            Log.w(TAG, "Mod manager init is waiting: " + ++initWaitCount + " times");
            try {
                wait(1000);
            } catch (InterruptedException e) {
                ErrorReporter2.report(e);
                Log.w(TAG, "Mod manager init finish waiting by notifying");
            }
        }
        return handler.initialized;
    }

    void postInit(final Context context) {
        if (handler != null) {
            // Posting at the front lets the readiness checks run before any messages already
            // queued on the looper.
            handler.postAtFrontOfQueue(() -> checkInitConditions(context));
        }
    }

    /**
     * Runs on the handler's looper; the three checks short-circuit in order, and if any returns
     * false no MSG_INIT_COMPLETE is sent, so requests stay pending and waitForInit runs out its
     * budget.
     */
    @WorkerThread
    private void checkInitConditions(Context context) {
        final long start = SystemClock.elapsedRealtime();
        if (ModEnvHelper.initialize(context) // init env first
                && repository.init(context) // init repository
                && scheduler.isRunning()) {
            final Message message = Message.obtain();
            message.obj = start;
            message.what = MSG_INIT_COMPLETE;
            // Front of queue so init completes before any other message waiting on the looper is
            // handled.
            handler.sendMessageAtFrontOfQueue(message);
        }
    }

    /**
     * Returns null for a null key or when the repository has no mod for the pool/mod URI;
     * otherwise the resource points at the cache file for the entry's name, group and version.
     * Both outcomes are tracked, with an empty path when nothing was found.
     */
    @UiThread
    @Nullable
    ModResource loadResource(@Nullable ModResourceKey key) throws ModException {
        ModResource resource = null;
        if (key != null) {
            if (envHelper == null) {
                envHelper = new ModEnvHelper(context);
            }
            final ModResourceInfo entry = repository.requireMod(ModUtils.buildModUri(key.getPoolName(), key.getModName()));
            if (entry != null) {
                final String name = entry.getName();
                final String group = entry.getGroup();
                final ModResourceInfo.Version version = entry.getVersion();
                resource = new ModResource(envHelper.getCacheFile(name, group, version), name, group);
                // Tracking errors are swallowed here so a found resource is still returned.
                try {
                    ModReportTracker.trackX86Ijk(key.getPoolName(), key.getModName(), 9, "path", resource.getPath());
                } catch (Exception e) {
                    // no op
                }
            } else {
                ModReportTracker.trackX86Ijk(key.getPoolName(), key.getModName(), 9, "path", "");
            }
        }
        return resource;
    }

    /**
     * Builds one Entry per mod listed under the pool name, pairing each entry's group with its
     * cache file; the pool name, not the entry name, is the first path argument. An empty listing
     * yields a pool with a null entry array rather than an empty one.
     */
    @NonNull
    ModResourcePool getResourcePool(String name) {
        if (envHelper == null) {
            envHelper = new ModEnvHelper(context);
        }
        final List<ModResourceInfo> entries = repository.listMods(name);
        ModResourcePool.Entry[] resources = null;
        if (!entries.isEmpty()) {
            final int size = entries.size();
            resources = new ModResourcePool.Entry[size];
            for (int i = 0; i < size; i++) {
                final ModResourceInfo entry = entries.get(i);
                final String moduleName = entry.getGroup();
                final ModResourceInfo.Version version = entry.getVersion();
                resources[i] = new ModResourcePool.Entry(moduleName, envHelper.getCacheFile(name, moduleName, version));
            }
        }
        return new ModResourcePool(name, resources);
    }

    /**
     * A null tag is still sent and is treated by processMessage as a refresh of all configs;
     * before init the request waits in the pending queue.
     */
    @UiThread
    void updateConfigList(@Nullable String tag) {
        if (handler != null) {
            final Message message = Message.obtain();
            message.obj = tag;
            message.what = MSG_ADD_REMOTE_TASK;
            handler.sendMessage(message);
        }
    }

    /**
     * A null info is dropped before reaching the handler.
     */
    @UiThread
    void updateResource(@Nullable ModUpdateInfo info) {
        if (handler != null && info != null) {
            final Message message = Message.obtain();
            message.obj = info;
            message.what = MSG_ADD_EXTRACT_TASK;
            handler.sendMessage(message);
        }
    }

    // 15s delay to register network monitor
    private void scheduleNetworkMonitor() {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = MSG_REGISTER_MONITOR;
            // Sent only from handleInitMessage, so scheduler.release() runs 15 s after init
            // completes.
            handler.sendMessageDelayed(message, 15000);
        }
    }
}
