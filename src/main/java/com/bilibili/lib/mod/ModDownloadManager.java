/*
 * Coordinates mod tasks from one handler: the public entry points submit tasks to a thread pool
 * and record them in tasks under names from ModUtils.getTaskName, so each name holds one
 * registered task. Tasks report back by messages to the same handler. handleMessage sends each
 * code to a method that notifies listeners through ModResourceProvider and removes the finished
 * task from tasks and requests. Flows share state: extractedMods (asset-extracted keys that remote
 * config keeps), pendingMods (failed downloads that the next remote config starts regardless of
 * level), and updateRequested, which a network listener uses to rerun remote config once after a
 * failure.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ModNotifyEvent;
import app.player.ModUpdateInfo;
import android.support.v4.util.ArrayMap;

import com.bilibili.commons.ObjectUtils;
import com.bilibili.lib.mod.utils.ModRetryConfig;
import com.bilibili.lib.mod.utils.NetworkStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

final class ModDownloadManager implements Handler.Callback, ModWorker {

    private Context context;
    private Handler handler;
    private ModEnvHelper envHelper;
    /**
     * Tasks in flight, keyed by task name. A key present here blocks a duplicate submission in
     * setTag, start and stop, and the message handlers remove the key when the task reports its
     * end.
     */
    private Map<String, PriorityTask> tasks;
    /**
     * The request that started each entry task, keyed like tasks; setListener compares against it
     * to drop repeats, and buildRequest reuses it so events carry the caller's request.
     */
    private Map<String, ModUpdateInfo> requests;
    /**
     * Keys extracted from assets; handleRemoteConfig never deletes their cache records, even when
     * the remote map leaves them out.
     */
    private List<String> extractedMods;
    /**
     * Keys whose download failed with a status other than 212; handleRemoteConfig starts them even
     * when the entry's level does not allow it.
     */
    private List<String> pendingMods;
    private ModCacheAccessor modStore;
    /**
     * Set when a remote config or download fails, and cleared by the network listener when it
     * schedules a retry, so one failure leads to at most one retry.
     */
    private AtomicBoolean updateRequested;
    private ModThreadPool executor;

    ModDownloadManager(Context context, Looper looper, ModCacheAccessor modStore) {
        extractedMods = new ArrayList<>();
        pendingMods = new ArrayList<>();
        updateRequested = new AtomicBoolean(false);
        this.context = context;
        this.modStore = modStore;
        // The handler runs on the given looper and routes messages to handleMessage; every task
        // receives it, so task callbacks arrive on that looper's thread.
        this.handler = new Handler(looper, this);
        tasks = new ArrayMap<>();
        requests = new ArrayMap<>();
        executor = new ModThreadPool();
        this.envHelper = new ModEnvHelper(context);
    }

    @Override
    public boolean isRunning() {
        // Only logs and returns true; nothing is started here.
        ModLog.info("ModDownloadManager", "init download manager");
        return true;
    }

    @Override
    public void setTag(@Nullable String tag) {
        // A null tag gives the untagged remote config task name; a non-null tag gives a per-tag
        // name.
        String key = ModUtils.getTaskName(ModDownloadRemoteConfigTask.class, tag);
        if (!tasks.containsKey(key)) {

            // A tagged request is dropped while the untagged remote config task is registered.
            if (tag != null && tasks.containsKey(ModUtils.getTaskName(ModDownloadRemoteConfigTask.class))) {
                ModLog.warn("ModDownloadManager", "update all is in running task, ignore this update request: " + tag);
                return;
            }

            // fetch all specific mod resources
            ModDownloadRemoteConfigTask task = new ModDownloadRemoteConfigTask(handler, envHelper, modStore.listMods
                    (tag), tag);
            tasks.put(key, task);
            executor.execute(task);
        }
    }

    @Override
    public void start() {
        // Submits a cleaning task at top priority unless one is registered; handleCleanFinish
        // removes its key so a later call can submit again.
        String key = ModUtils.getTaskName(ModDownloadCleanTask.class);
        if (!tasks.containsKey(key)) {

            // delete all abandon and expire resource
            ModDownloadCleanTask task = new ModDownloadCleanTask(handler, envHelper, modStore.listMods(null));
            task.setPriority(Integer.MAX_VALUE);
            tasks.put(key, task);
            executor.execute(task);
        }
    }

    @Override
    public void stop() {
        // Submits the asset extraction task at top priority unless one is registered;
        // handleLocalExtractFinish clears the key when message 116 arrives.
        String key = ModUtils.getTaskName(LocalConfigTask.class);
        if (!tasks.containsKey(key)) {

            // update resources from internal asset
            LocalConfigTask task = new LocalConfigTask(context, envHelper, modStore, handler);
            task.setPriority(Integer.MAX_VALUE);
            tasks.put(key, task);
            executor.execute(task);
        }
    }

    @Override
    public void setListener(@NonNull ModUpdateInfo param) {
        ModReportTracker.trackX86Ijk(param.getPoolName(), param.getModName(), 0, new String[0]);

        Class<? extends ModDownloadEntryTask> c = ModDownloadEntryTask.class;
        // The key comes from pool and mod name, so repeated requests for the same mod use the same
        // slot in tasks and requests.
        String key = ModUtils.buildModUri(param.getPoolName(), param.getModName());
        key = ModUtils.getTaskName(c, key);

        if (TextUtils.isEmpty(key)) {
            ModLog.error("ModDownloadManager", "invalid task class");
            return;
        }

        ModLog.info("ModDownloadManager", "receive new update request:" + param);

        boolean needtoadd = true;
        ModUpdateInfo input = requests.get(key);
        // A request equal to the stored one is ignored and nothing below runs.
        if (param.equals(input)) {
            ModLog.info("ModDownloadManager", "current task is the same as that in the queue :" + key);
            needtoadd = false;
        }

        if (needtoadd) {
            // findLocalEntry drops a cached record whose files are incomplete, so the new task
            // then gets no local mod.
            ModResourceInfo mod = findLocalEntry(ModUtils.buildModUri(param.getPoolName(), param.getModName()));
            ModResourceInfo entry = new ModResourceInfo(param.getPoolName(), param.getModName());
            ModDownloadEntryTask task = new ModDownloadEntryTask(context, handler, key, modStore, envHelper, mod, entry);

            boolean needsort = false;
            PriorityTask runningTask = tasks.get(key);
            // With no stored request or no registered task, a fresh task is submitted: immediate
            // requests get top priority, and forced requests get flag 4 before execution.
            if (input == null || runningTask == null) {
                needsort = param.isImmediate();
                if (needsort) {
                    task.setPriority(Integer.MAX_VALUE);
                    ModLog.info("ModDownloadManager", "the new task set top priority:" + key);
                }

                if (param.isForce()) {
                    task.addFlag(4);
                    ModLog.info("ModDownloadManager", "the new task update by force:" + key);
                }

                tasks.put(key, task);
                requests.put(key, param);
                executor.execute(task);
                notifyPreparing(param.getPoolName(), entry.getGroup());
                ModLog.info("ModDownloadManager", "the new task is added to update:" + key);
            } else {
                // Otherwise a task already exists, and only upgrades apply: force going from false
                // to true, or immediate going from false to true; a weaker request changes
                // nothing.
                if (param.isForce() && !input.isForce()) {
                    ModLog.info("ModDownloadManager", "current task is isForce:" + key);
                    runningTask.addFlag(4);
                    ModLog.warn("ModDownloadManager", "current task try to update by force during process :" + key);
                }

                if (param.isImmediate() && !input.isImmediate()) {
                    ModLog.info("ModDownloadManager", "current task is isImmediate:" + key);
                    // A task that is still pending with lower priority than the new one is
                    // replaced by pulling it from the executor queue; if that remove fails,
                    // nothing is replaced and only a log is written.
                    if (runningTask.isPending() && runningTask.getPriority() < task.getPriority()) {
                        if (executor.getQueue().remove(runningTask)) {
                            tasks.put(key, task);
                            requests.put(key, param);
                            executor.execute(task);
                            needsort = true;
                        } else {
                            ModLog.info("ModDownloadManager", "current task is performing :" + key + "state:" +
                                    runningTask.getStatus());
                        }
                    } else {
                        // give the existing task top priority instead
                        runningTask.setPriority(Integer.MAX_VALUE);
                        ModLog.info("ModDownloadManager", "current task has been finish or starting or the same " +
                                "priority at least:" + key + ", state:" + runningTask.getStatus());
                    }
                }
            }

            // After a top-priority submission, the first task in sorted order that is running with
            // lower priority gets flag 2 while the new task is still pending; the method then
            // returns, so one task at most is flagged per call.
            if (needsort) {
                ModLog.info("ModDownloadManager", "current task prepare to sort tasks by priority:" + key);
                List<PriorityTask> list = new ArrayList<>(tasks.values());
                Collections.sort(list);
                for (PriorityTask priorityTask : list) {
                    if (priorityTask.getPriority() < task.getPriority() && priorityTask.isRunning() && task
                            .isPending()) {
                        priorityTask.addFlag(2);
                        // This inner loop only finds the key for the log message; both branches
                        // return.
                        for (Map.Entry<String, PriorityTask> item : tasks.entrySet()) {
                            if (priorityTask.equals(item.getValue())) {
                                ModLog.info("ModDownloadManager", "stop the lower priority task, the stopped " +
                                        item.getKey() + " priority is: " + priorityTask.getPriority());
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // Registers a network listener. On a supported network type, no sooner than the retry
        // interval after the last retry, it reruns the untagged remote config one second later,
        // but only if a failure set updateRequested.
        NetworkStatus.addListener(new NetworkStatus.NetworkStateListener() {

            private long lastNotifyTime = 0;

            @Override
            public void onStateChanged(int stateCode) {
                BLog.i("ModDownloadManager", "receiver network changed: " + stateCode);

                long time = SystemClock.elapsedRealtime();
                if (NetworkStatus.isSupportedType(stateCode) && time - lastNotifyTime > ModRetryConfig
                        .getMonitorRetryInterval()) {
                    // compareAndSet reads and clears the flag in one atomic step, so one failure
                    // schedules one retry; lastNotifyTime changes only when a retry is scheduled.
                    if (updateRequested.compareAndSet(true, false)) {
                        lastNotifyTime = time;
                        // retry the update that failed earlier
                        handler.postDelayed(() -> setTag(null), 1000);
                    }
                }
            }
        });
    }

    @Nullable
    private ModResourceInfo findLocalEntry(String target) {
        ModResourceInfo entry = modStore.getMod(target);
        if (entry != null && !envHelper.isComplete(entry)) {
            modStore.removeMod(entry.getKey());
            entry = null;
        }
        return entry;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case falls through to return false, which lets the Handler's own handleMessage run
        // too; for a plain Handler that does nothing.
        switch (msg.what) {
            case 102: {
                handleRemoteConfig(msg);
                break;
            }

            case 104: {
                handleResourceResult(msg);
                break;
            }

            case 108: {
                handleProgress(msg);
                break;
            }

            case 110: {
                handleVerifying(msg);
                break;
            }

            case 106: {
                handleCleanFinish(msg);
                break;
            }

            case 112: {
                handleUpdateRequest(msg);
                break;
            }

            case 114: {
                handleLocalExtractResult(msg);
                break;
            }

            case 116: {
                handleLocalExtractFinish(msg);
                break;
            }

            case 118: {
                handleUpgradeCondition(msg);
                break;
            }

            default:
        }
        return false;
    }

    /**
     * Applies a remote config result for one pool name. A suspended task with a Map in obj drops
     * the pool's cached keys that the map lacks and starts downloads for keys that need a newer
     * version. Any other outcome arms updateRequested for the network retry. The task key is
     * removed either way, but only when a task was registered.
     */
    private void handleRemoteConfig(Message msg) {
        String pool = ModDownloadRemoteConfigTask.getPoolName(msg);
        String key = ModUtils.getTaskName(ModDownloadRemoteConfigTask.class, pool);
        PriorityTask task = tasks.get(key);
        if (task != null) {
            if (task.isSuspended() && msg.obj instanceof Map) {
                Map<String, ModResourceInfo> specificMods = (Map<String, ModResourceInfo>) msg.obj;
                List<String> mods = modStore.listModKeys(pool);

                // remove abandon mods
                for (String entry : mods) {
                    Class<? extends ModDownloadEntryTask> c = ModDownloadEntryTask.class;
                    String target = ModUtils.getTaskName(c, entry);

                    // A cached key missing from the remote map is abandoned: a running download
                    // for it gets flag 1, and its cache record is removed unless asset extraction
                    // produced it.
                    if (!specificMods.containsKey(entry)) {
                        if (tasks.containsKey(target)) {
                            PriorityTask entryTask = tasks.get(target);
                            if (entryTask.isRunning()) {
                                entryTask.addFlag(1);
                                ModLog.info("ModDownloadManager", "remote config cancel running task: " + entry);
                            }
                        }

                        // just remove local cache abandon mod resource
                        if (!extractedMods.contains(entry)) {
                            ModResourceInfo mod = modStore.getMod(entry);
                            // Listeners get a remove event only when the record existed and was
                            // actually deleted.
                            if (modStore.removeMod(entry) && mod != null) {
                                ModUpdateInfo param = new ModUpdateInfo.Builder(mod.getName(), mod.getGroup())
                                        .build();
                                ModNotifyEvent event = new ModNotifyEvent(param, "type_remove");
                                ModResourceProvider.notifyChange2(context, event);
                                ModLog.warn("ModDownloadManager", "remote config delete abandon mod: " + entry);
                            } else {
                                ModLog.warn("ModDownloadManager", "remote config not delete abandon mod for not " +
                                        "exist: " + entry);
                            }
                        } else {
                            ModLog.warn("ModDownloadManager", "remote config still keep this remote config abandon" +
                                    " mod: " + entry);
                        }
                    }
                }

                for (String entry : specificMods.keySet()) {
                    Class<? extends ModDownloadEntryTask> c = ModDownloadEntryTask.class;
                    String target = ModUtils.getTaskName(c, entry);

                    // Keys with a registered task are skipped, so remote config never replaces a
                    // download already in flight.
                    if (!tasks.containsKey(target)) {
                        ModResourceInfo mod = modStore.getMod(entry);
                        ModResourceInfo entryInfo = specificMods.get(entry);
                        // The upgrade condition is either no cached record or a cached version
                        // that compares lower than the remote one; equal or higher versions only
                        // log.
                        if (entryInfo != null && (mod == null || mod.getVersion().compareTo(entryInfo.getVersion()) <
                                0)) {
                            String poolName = entryInfo.getName();
                            String resourceName = entryInfo.getGroup();
                            notifyMeetUpgrade(poolName, resourceName);
                            ModLog.info("ModDownloadManager", "remote config task: local entry meet upgrade condition");
                            // Listeners hear of the upgrade even when no download starts; a
                            // download starts only if the entry's level allows it or the key is in
                            // pendingMods.
                            boolean isForced = entryInfo.isLevelAllowed() || pendingMods.contains(entry);
                            if (!isForced) {
                                ModLog.warn("ModDownloadManager", "remote config not download task immediately : " +
                                        entry + "-" + entryInfo.getVersion());
                                continue;
                            }

                            // remove pending mod
                            pendingMods.remove(entry);
                            // The key leaves pendingMods here, so only a new failure can add it
                            // back and force another download.
                            ModReportTracker.trackStepFinish(poolName, resourceName);
                            ModDownloadEntryTask entryTask = new ModDownloadEntryTask(context, handler, target,
                                    modStore, envHelper, mod, entryInfo);
                            entryTask.applyOutcome(entryInfo);
                            tasks.put(target, entryTask);
                            requests.put(target, new ModUpdateInfo.Builder(poolName, resourceName).build());
                            executor.execute(entryTask);
                            notifyPreparing(poolName, resourceName);
                            ModLog.info("ModDownloadManager", "remote config submit updating task: " + entry + ", " +
                                    "level: " + entryInfo.getLevel());
                            continue;
                        }
                        ModLog.warn("ModDownloadManager", "remote config no update task: " + entry + "-" +
                                entryInfo.getVersion());
                    } else {
                        ModLog.warn("ModDownloadManager", "remote config update task has existed: " + entry);
                    }
                }
                ModLog.info("ModDownloadManager", "remote config finish list");
            } else {
                updateRequested.compareAndSet(false, true);
                ModLog.warn("ModDownloadManager", "remote config update failed");
            }
            // Removed on success and failure alike, so setTag can submit this pool again.
            tasks.remove(key);
        }
    }

    /**
     * Handles the end of an entry task. For a suspended task the flag decides the outcome: flag 4
     * without 64, or flag 2 with 32, reschedules the same request after one second; flag 1 with 16
     * only logs; anything else is reported as success. A task that is not suspended is reported as
     * failed with its status code.
     */
    private void handleResourceResult(Message msg) {
        Bundle result = msg.getData();
        int flag = result.getInt("bundle_flag");
        int status = result.getInt("bundle_error_code");

        String pool = result.getString("bundle_mod_pool");
        String resource = result.getString("bundle_mod_resource");

        // Messages without both names are ignored before any map changes.
        if (pool == null || resource == null) {
            return;
        }

        Class<? extends ModDownloadEntryTask> c = ModDownloadEntryTask.class;
        String key = ModUtils.buildModUri(pool, resource);
        key = ModUtils.getTaskName(c, key);
        PriorityTask task = tasks.get(key);

        if (task != null) {
            ModUpdateInfo param = buildRequest(pool, resource);
            String mod = ModUtils.buildModUri(pool, resource);

            if (task.isSuspended()) {
                if (ModFlags.hasFlag4(flag) && !ModFlags.hasFlag64(flag)) {
                    scheduleRestart(param);
                    ModLog.warn("ModDownloadManager", "entry task to restart by force: " + mod);
                } else if (ModFlags.hasFlag2(flag) && ModFlags.hasFlag32(flag)) {
                    scheduleRestart(param);
                    ModLog.warn("ModDownloadManager", "entry task to restart: " + mod);
                } else if (ModFlags.hasFlag1(flag) && ModFlags.hasFlag16(flag)) {
                    ModLog.warn("ModDownloadManager", "entry task to stop: " + mod);
                } else {
                    ModNotifyEvent event = new ModNotifyEvent(param, "type_success");
                    ModResourceProvider.notifyChange2(context, event);
                    ModLog.info("ModDownloadManager", "entry task update resource success: " + mod);
                }
            } else {
                // notify caller
                ModNotifyEvent event = new ModNotifyEvent(param, "type_fail");
                event.errorCode = status;
                ModResourceProvider.notifyChange2(context, event);

                // Status 212 is not retried; any other failure queues the key in pendingMods and
                // arms the network retry.
                if (status != 212) {
                    pendingMods.add(mod);
                    updateRequested.compareAndSet(false, true);
                }
                ModLog.warn("ModDownloadManager", "entry task finish update resource failed: " + mod +
                        ", code:" + status);
            }
            // Both maps are cleared before a scheduled restart arrives, so the restarted
            // setListener call finds no stored request and submits a fresh task.
            tasks.remove(key);
            requests.remove(key);
        }
    }

    private void handleProgress(Message msg) {
        Bundle bundle = msg.getData();
        String pool = bundle.getString("bundle_mod_pool");
        String resource = bundle.getString("bundle_mod_resource");
        float progress = bundle.getFloat("bundle_progress");
        // Progress with an empty pool or resource name is dropped; otherwise it goes to listeners
        // as a progress event.
        if (TextUtils.isEmpty(pool) || TextUtils.isEmpty(resource)) {
            return;
        }

        ModUpdateInfo param = buildRequest(pool, resource);
        ModNotifyEvent event = new ModNotifyEvent(param, "type_progress");
        event.progress = progress;
        ModResourceProvider.notifyChange2(context, event);
        ModLog.warn("ModDownloadManager", "entry task update progress(" + progress + "):" + ModUtils.buildModUri
                (pool, resource));
    }

    private void handleVerifying(Message msg) {
        Bundle bundle = msg.getData();
        String pool = bundle.getString("bundle_mod_pool");
        String resource = bundle.getString("bundle_mod_resource");
        if (TextUtils.isEmpty(pool) || TextUtils.isEmpty(resource)) {
            return;
        }

        ModLog.warn("ModDownloadManager", "entry task is verifying:" + ModUtils.buildModUri(pool, resource));
        ModUpdateInfo param = buildRequest(pool, resource);
        ModNotifyEvent event = new ModNotifyEvent(param, "type_verifying");
        ModResourceProvider.notifyChange2(context, event);
    }

    private void handleCleanFinish(Message msg) {
        ModLog.info("ModDownloadManager", "clean task finish");
        // Clearing the key lets start submit another cleaning task.
        String key = ModUtils.getTaskName(ModDownloadCleanTask.class);
        tasks.remove(key);
    }

    /**
     * Notify mod update request is preparing
     */
    private void notifyPreparing(@NonNull String pool, @NonNull String resource) {
        ModNotifyEvent event = new ModNotifyEvent(buildRequest(pool, resource), "type_preparing");
        ModResourceProvider.notifyChange2(context, event);
    }

    private void notifyMeetUpgrade(@NonNull String pool, @NonNull String resource) {
        ModNotifyEvent event = new ModNotifyEvent(buildRequest(pool, resource), "type_mod_meet_upgrade_condition");
        ModResourceProvider.notifyChange2(context, event);
    }

    /**
     * Sends message 112 with a clone of the request after one second; handleUpdateRequest passes
     * it to setListener, which treats it as a new request because the caller has already removed
     * the key.
     */
    private void scheduleRestart(ModUpdateInfo param) {
        Message restartMsg = Message.obtain();
        restartMsg.obj = ObjectUtils.clone(param);
        restartMsg.what = 112;
        handler.sendMessageDelayed(restartMsg, 1000);
    }

    private void handleUpdateRequest(Message msg) {
        if (msg.obj instanceof ModUpdateInfo) {
            setListener((ModUpdateInfo) msg.obj);
        }
    }

    /**
     * Turns a 114 message from LocalConfigTask into a success event when the flag is zero, or a
     * fail event carrying the error code otherwise.
     */
    private void handleLocalExtractResult(Message msg) {
        Bundle result = msg.getData();
        String pool = result.getString("bundle_mod_pool");
        String resource = result.getString("bundle_mod_resource");

        if (pool == null || resource == null) {
            return;
        }

        String mod = ModUtils.buildModUri(pool, resource);
        ModUpdateInfo param = buildRequest(pool, resource);
        if (ModFlags.isZero(result.getInt("bundle_flag"))) {
            ModNotifyEvent event = new ModNotifyEvent(param, "type_success");
            ModResourceProvider.notifyChange2(context, event);
            ModLog.info("ModDownloadManager", "local entry finish extract resource success: " + mod);
        } else {
            ModNotifyEvent event = new ModNotifyEvent(param, "type_fail");
            int status = result.getInt("bundle_error_code");
            event.errorCode = status;
            ModResourceProvider.notifyChange2(context, event);
            ModLog.warn("ModDownloadManager", "local entry finish extract resource fail: " + mod);
        }
    }

    private void handleLocalExtractFinish(Message msg) {
        ArrayList<String> successList = msg.getData().getStringArrayList("bundle_list");
        if (successList != null) {
            // Records the extracted keys so handleRemoteConfig keeps their cache records, then
            // frees the task key so stop can submit again.
            extractedMods.addAll(successList);
        }
        tasks.remove(ModUtils.getTaskName(LocalConfigTask.class));
        ModLog.info("ModDownloadManager", "local entry extract task finish");
    }

    /**
     * Message 118 only passes on a meet-upgrade notice; no task is started.
     */
    private void handleUpgradeCondition(Message msg) {
        Bundle result = msg.getData();
        String pool = result.getString("bundle_mod_pool");
        String resource = result.getString("bundle_mod_resource");

        if (pool == null || resource == null) {
            return;
        }

        ModLog.info("ModDownloadManager", "local entry meet upgrade condition");
        notifyMeetUpgrade(pool, resource);
    }

    /**
     * Returns the stored request for the entry task when there is one, else builds a default from
     * the two names; that default is not stored in requests.
     */
    private ModUpdateInfo buildRequest(String pool, String resource) {
        String key = ModUtils.getTaskName(ModDownloadEntryTask.class, ModUtils.buildModUri(pool, resource));
        ModUpdateInfo param = requests.get(key);
        if (param == null) {
            param = new ModUpdateInfo.Builder(pool, resource).build();
            ModLog.warn("ModDownloadManager", "manual make a update request:" + param);
        }
        return param;
    }
}
