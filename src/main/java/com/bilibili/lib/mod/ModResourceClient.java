/*
 * Process-wide client that lets callers query mod resources and pools through ModResourceProvider,
 * request updates, and subscribe listeners keyed by a mod uri built from a pool and mod name.
 * Listeners live in mObservers. The instance registers itself as a ContentObserver on the notify
 * uri when the first uri gets a listener, and unregisters when the map empties. Each onChange
 * parses an event, posts callbacks by event type through HandlerFactory, then unsubscribes update
 * listeners that are done or that asked to retry. Update requests made before the provider reports
 * init finished are kept in mPendingRequests and replayed once the init-finish event arrives.
 */
package com.bilibili.lib.mod;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.HandlerFactory;
import app.player.ModNotifyEvent;
import app.player.ModResourceKey;
import app.player.ModUpdateInfo;
import android.support.v4.util.ArrayMap;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.foundation.Foundation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

public final class ModResourceClient extends ContentObserver {

    private static final String TAG = "ModResourceClient";

    @Nullable
    private static volatile ModResourceClient sInst;
    /**
     * Starts false and flips to true only on the init-finish notification; while it is false,
     * requestUpdate also queues its request for replay.
     */
    private final AtomicBoolean mInitFinished = new AtomicBoolean(false);
    /**
     * Maps a mod uri to its listeners and is guarded by its own monitor. Its size also decides
     * when the ContentObserver is registered (first entry) or unregistered (empty).
     */
    private final ArrayMap<String, List<ModResourceListener>> mObservers = new ArrayMap<>();
    // pending requests called before init finished.
    private final ArrayMap<String, List<ModUpdateInfo>> mPendingRequests = new ArrayMap<>();

    /**
     * Double-checked locking on the volatile sInst: the second null check under the class lock
     * keeps two racing threads from each building an instance. The handler from ModFactory becomes
     * the ContentObserver handler that onChange is delivered on.
     */
    public static ModResourceClient getInstance() {
        if(sInst == null) {
            synchronized (ModResourceClient.class) {
                if(sInst == null) {
                    ModFactory factory = ModFactory.getInstance();
                    sInst = new ModResourceClient(factory.createMessageHandler());
                }
            }
        }
        return sInst;
    }

    private ModResourceClient(Handler handler) {
        super(handler);
    }

    /**
     *  caller should call this method in worker thread.
     * @param context context
     * @return true means ModResource is ready, or false means not ready.
     */
    @WorkerThread
    public boolean isModReady(Context context) {
        return ModResourceProvider.isInitFinished(context);
    }

    /**
     * query a {@link ModResource}
     * @param context context
     * @param key mod key
     * @param name resource name
     * @return the queried ModResource, not null
     */
    @NonNull
    public ModResource getResource(Context context, @NonNull String key, @NonNull String name) {
        return ModResourceProvider.queryResource(context, new ModResourceKey(key, name));
    }

    @NonNull
    public ModResourcePool getResourcePool(Context context, @NonNull String key) {
        return ModResourceProvider.queryPool(context, key);
    }

    public void clearCache(Context context) {
        ModResourceProvider.updateAll(context);
    }

    public void removeResources(Context context, @NonNull String key) {
        ModResourceProvider.updateAllPool(context, key);
    }

    /**
     * request update resource，by name (and key)
     * @param context context
     * @param request task
     * @param listener if not null, it will be subscribed to the requested resource.
     */
    public void requestUpdate(final Context context, @NonNull ModUpdateInfo request, final ModResourceUpdateListener listener) {
        // The listener is subscribed and the request recorded before the provider is asked to
        // update, so notifications for this request find the listener, and a request issued before
        // init is kept for replay in handleInitFinish.
        String uri = ModUtils.buildModUri(request.getPoolName(), request.getModName());
        addObserver(uri, listener);
        recordRequest(uri, request);
        ModResourceProvider.updateResource(context, request);
    }


    /**
     * subscribe a listener to the changed events of a resource.
     * @param key mod key
     * @param name resource name
     * @param listener listener to add
     */
    public void subscribe(String key, String name, ModResourceListener listener) {
        addObserver(ModUtils.buildModUri(key, name), listener);
    }

    /**
     * unsubscribe a listener from the changed events of a resource.
     * @param key mod key
     * @param name resource name
     * @param listener listener to remove
     */
    public void unsubscribe(String key, String name, ModResourceListener listener) {
        String uri = ModUtils.buildModUri(key, name);
        removeObserver(uri, listener);
    }

    public void subscribeByKey(String key, ModResourceListener listener) {
        // Subscribes under the pool-wide uri that uses the request_all_mod name, so the listener
        // receives events for every mod in that pool; onChange merges these listeners with the
        // per-mod ones.
        subscribeAll(key, listener);
    }

    /**
     * 将变化通知分发给订阅的观察者
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A uri that can't be turned into an event yields null, and it is logged and ignored.
        ModNotifyEvent event = ModUtils.instantiate(uri, ModNotifyEvent.class);
        if (event == null) {
            ModLog.error(TAG, "illegal notify uri:  " + (uri == null ? "null" : uri.toString()));
            return;
        }
        // The init-finish event only replays pending requests and is never dispatched to
        // listeners.
        if (handleInitFinish(event.type)) {
            return;
        }
        // Example: an event for pool P and mod M looks up listeners under the uri for (P, M) and
        // under (P, request_all_mod); a listener present in both lists appears twice in the merged
        // list.
        String mUri = ModUtils.buildModUri(event.getPoolName(), event.getModName());
        String mAllUri = ModUtils.buildModUri(event.getPoolName(), "request_all_mod");
        List<ModResourceListener> resourceSet;

        // The lists are copied under the lock so callbacks, which are posted through
        // HandlerFactory, run without holding it.
        synchronized (mObservers) {
            List<ModResourceListener> observers1 = mObservers.get(mUri);
            List<ModResourceListener> observers2 = mObservers.get(mAllUri);
            List<ModResourceListener> observers = new ArrayList<>();
            if (observers1 != null) {
                observers.addAll(observers1);
            }
            if (observers2 != null) {
                observers.addAll(observers2);
            }
            if (observers.isEmpty()) {
                return;
            }
            // These four types go to every listener. Any other type is narrowed to
            // ModResourceUpdateListener instances, which is what makes the casts in the preparing,
            // progress and verifying branches hold.
            if ("type_fail".equals(event.type)
                    || "type_success".equals(event.type)
                    || "type_remove".equals(event.type)
                    || "type_mod_meet_upgrade_condition".equals(event.type)) {
                resourceSet = observers;
            } else {
                resourceSet = new ArrayList<>();
                for (ModResourceListener o : observers) {
                    if (o instanceof ModResourceUpdateListener) {
                        resourceSet.add(o);
                    }
                }
            }
        }

        // Update listeners collected here are unsubscribed after dispatch. Callbacks are posted
        // rather than run inline, so they may run after this method returns.
        List<ModResourceUpdateListener> removeList = new ArrayList<>();
        if (resourceSet != null && !resourceSet.isEmpty()) {
            final String finalKey = event.getPoolName();
            final String finalName = event.getModName();
            Iterator<ModResourceListener> it = resourceSet.iterator();
            switch (event.type) {
                case "type_preparing":
                    ModLog.info(TAG, "notify mod on preparing: " + mUri);
                    while (it.hasNext()) {
                        final ModResourceUpdateListener resourceListener = (ModResourceUpdateListener) it.next();
                        // A listener whose shouldRetry is true gets no callback and is
                        // unsubscribed instead.
                        if (resourceListener == null || resourceListener.shouldRetry()) {
                            removeList.add(resourceListener);
                            continue;
                        }
                        HandlerFactory.post(0, () -> {
                            resourceListener.onStart(event.task);
                        });
                    }
                    break;

                case "type_progress":
                    ModLog.info(TAG, "notify mod on progress: " + mUri + ":" + event.progress);
                    // One ModRatio built from the event is shared by every progress callback.
                    final ModRatio info= new ModRatio(event);
                    while (it.hasNext()) {
                        final ModResourceUpdateListener resourceListener = (ModResourceUpdateListener) it.next();
                        if (resourceListener == null || resourceListener.shouldRetry()) {
                            removeList.add(resourceListener);
                            continue;
                        }
                        HandlerFactory.post(0, () -> {
                            resourceListener.onResult(event.task, info);
                        });
                    }
                    break;

                case "type_success":
                    // The ready resource is queried once, and the same instance is handed to every
                    // listener.
                    Context context = AppHolder.getApplication();
                    final ModResource resource = getResource(context, event.getPoolName(), event.getModName());
                    ModLog.info(TAG, "notify mod on success: " + mUri);
                    while (it.hasNext()) {
                        final ModResourceListener resourceListener =  it.next();
                        if (resourceListener instanceof ModResourceUpdateListener) {
                            if (!((ModResourceUpdateListener) resourceListener).shouldRetry()) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onResourceReady(resource);
                                });
                            }
                            // Update listeners are one-shot: after success they are unsubscribed
                            // whether or not they were notified, while plain listeners stay
                            // subscribed.
                            removeList.add((ModResourceUpdateListener) resourceListener);
                        }else {
                            if (resourceListener != null) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onResourceReady(resource);
                                });
                            }
                        }
                    }
                    break;

                case "type_verifying":
                    ModLog.info(TAG, "notify mod on verifying: " + mUri);
                    while(it.hasNext()){
                        final  ModResourceUpdateListener resourceListener = (ModResourceUpdateListener) it.next();
                        if (resourceListener == null || resourceListener.shouldRetry()) {
                            removeList.add(resourceListener);
                            continue;
                        }
                        HandlerFactory.post(0, () -> {
                            resourceListener.onFinish(event.task);
                        });
                    }
                    break;

                case "type_fail":
                    ModLog.warn(TAG, "notify mod on fail: " + mUri + ":" + event.message);
                    // One ModIndex built from the event carries the failure details to every
                    // onFail.
                    final ModIndex modInfo = new ModIndex(event);
                    while (it.hasNext()) {
                        final ModResourceListener resourceListener = it.next();
                        if (resourceListener instanceof ModResourceUpdateListener) {
                            if (!((ModResourceUpdateListener) resourceListener).shouldRetry()) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onFail(event.task, modInfo);
                                });
                            }
                            // As on success, a failure ends an update listener's subscription.
                            removeList.add((ModResourceUpdateListener) resourceListener);
                        }else {
                            if (resourceListener != null) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onFail(event.task, modInfo);
                                });
                            }
                        }

                    }
                    break;
                case "type_remove":
                    ModLog.info(TAG, "notify mod on remove: " + mUri);
                    while (it.hasNext()) {
                        final ModResourceListener resourceListener = it.next();
                        if (resourceListener instanceof ModResourceUpdateListener) {
                            if (!((ModResourceUpdateListener) resourceListener).shouldRetry()) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onStatus(finalKey, finalName);
                                });
                            }
                            removeList.add((ModResourceUpdateListener) resourceListener);
                        }else {
                            if (resourceListener != null) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onStatus(finalKey, finalName);
                                });
                            }
                        }
                    }
                    break;
                // Unlike success, fail and remove, this event leaves every listener subscribed,
                // and its callback is onProgress.
                case "type_mod_meet_upgrade_condition":
                    ModLog.info(TAG, "notify mod meet upgrade condition: " + mUri);
                    while (it.hasNext()) {
                        final ModResourceListener resourceListener = it.next();
                        if(resourceListener instanceof ModResourceUpdateListener){
                            if (!((ModResourceUpdateListener) resourceListener).shouldRetry()) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onProgress(finalKey, finalName);
                                });
                            }
                        }else {
                            if (resourceListener != null) {
                                HandlerFactory.post(0, () -> {
                                    resourceListener.onProgress(finalKey, finalName);
                                });
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // 移除无效的观察者
        if (!removeList.isEmpty()) {
            // Java monitors are reentrant, so removeObserver taking the same lock inside this
            // block does not block. Removal looks only under mUri, so listeners held under the
            // pool-wide uri are not removed here.
            synchronized (mObservers) {
                for (ModResourceUpdateListener l : removeList) {
                    removeObserver(mUri, l);
                }
            }
        }
    }

    /**
     * Ignores an empty uri or a null listener, and keeps each listener at most once per uri. The
     * ContentObserver is registered only when this call adds the first uri to an empty map, so
     * registration happens once per change from empty to non-empty.
     */
    void addObserver(String uri, ModResourceListener listener) {
        if (TextUtils.isEmpty(uri) || listener == null) {
            return;
        }
        synchronized (mObservers) {
            List<ModResourceListener> list = mObservers.get(uri);
            boolean isNewUri = list == null;
            if (list == null) {
                list = new ArrayList<>();
                mObservers.put(uri, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }

            ModLog.info(TAG, "subscribe observer: " + uri);
            if (isNewUri && mObservers.size() == 1) {
                registerObserver();
            }
        }
    }

    /**
     * Removes the first entry equal to listener and discards null entries met before it. An
     * emptied list drops its uri, and an emptied map unregisters the ContentObserver, which
     * addObserver registers again on the next subscription.
     */
    void removeObserver(String uri, ModResourceListener listener) {
        if (TextUtils.isEmpty(uri) || listener == null) {
            return;
        }
        synchronized (mObservers) {
            List<ModResourceListener> list = mObservers.get(uri);
            if (list == null) {
                return;
            }
            Iterator<ModResourceListener> it = list.iterator();
            while (it.hasNext()) {
                ModResourceListener next = it.next();
                if (next == null) {
                    it.remove();
                } else if (listener.equals(next)) {
                    it.remove();
                    ModLog.warn(TAG, "unsubscribe observer: " + uri);
                    break;
                }
            }
            if (list.size() == 0) {
                mObservers.remove(uri);
            }
            if (mObservers.size() == 0) {
                unregisterObserver();
            }
        }
    }

    /**
     * subscribe a mod changed event by mod key
     * @param key mod key
     * @param listener listener can be null
     */
    private void subscribeAll(String key, ModResourceListener listener) {
        String uri = ModUtils.buildModUri(key, "request_all_mod");
        addObserver(uri, listener);
    }


    /**
     * record update requests about init not finished
     * @param uri ModUri
     * @param request request
     */
    private void recordRequest(String uri, ModUpdateInfo request) {
        // compareAndSet(true, true) succeeds only when the flag is already true, so it acts as a
        // read: once init has finished, nothing is queued. A request equal to one already stored
        // for the same uri is kept only once.
        if (mInitFinished.compareAndSet(true, true) || TextUtils.isEmpty(uri) || request == null) {
            return;
        }
        synchronized (mPendingRequests) {
            List<ModUpdateInfo> requests = mPendingRequests.get(uri);
            if (requests == null) {
                requests = new ArrayList<>();
                mPendingRequests.put(uri, requests);
            }
            if (!requests.contains(request)) {
                requests.add(request);
            }
            ModLog.info(TAG, "record update request: " + uri);
        }
    }

    private boolean handleInitFinish(String type) {
        if (!"notify_type_mod_init_finish".equals(type)) {
            return false;
        }
        // The flag is set before replaying, so requestUpdate calls from here on skip the pending
        // queue.
        mInitFinished.compareAndSet(false, true);
        synchronized (mPendingRequests) {
            for (List<ModUpdateInfo> updateTasks: mPendingRequests.values()) {
                for (ModUpdateInfo task : updateTasks) {
                    // Each replayed request is rebuilt with retry disabled and sent with the
                    // application from Foundation; the whole map is then cleared under the same
                    // lock.
                    ModResourceProvider.updateResource(Foundation.obtain().getApplication(), task.getBuilder().setAllowRetry(false).build());
                    BLog.i(TAG, "try call the update request which is calling before init finish: " + task);
                }
            }
            mPendingRequests.clear();
        }
        return true;
    }


    /**
     * 注册观察者，监听变化
     */
    private void registerObserver() {
        try {
            Application app = AppHolder.getApplication();
            if (app != null) {
                // The true argument also delivers changes on uris beneath the notify uri to
                // onChange. Failures are logged and swallowed, which leaves the client receiving
                // no change events.
                app.getContentResolver().registerContentObserver(ModNotifyEvent.buildUri(app), true, this);
            }
        } catch (Exception e) {
            BLog.e(TAG, e);
        }
    }

    private void unregisterObserver() {
        try {
            Application app = AppHolder.getApplication();
            if (app != null) {
                app.getContentResolver().unregisterContentObserver(this);
            }
        } catch (Exception e) {
            BLog.e(TAG, e);
        }
    }

    /**
     * Callbacks run on the HandlerFactory thread, never inside the observer lock.
     */
    public interface ModResourceListener {
        void onResourceReady(@NonNull ModResource resource);
        void onFail(ModUpdateInfo task, ModIndex info);
        /**
         * mod or resource removed.
         */
        void onStatus(@NonNull String key, @NonNull String name);

        /**
         * Delivered for the mod_meet_upgrade_condition event with the pool and mod names.
         */
        void onProgress(@NonNull String key, @NonNull String name);
    }

    /**
     * Adds update lifecycle callbacks: onStart for preparing, onResult with a ModRatio for
     * progress, onFinish for verifying. shouldRetry is checked before each dispatch; when it
     * returns true, the listener gets no callback and is unsubscribed.
     */
    public interface ModResourceUpdateListener extends ModResourceListener {
        void onStart(ModUpdateInfo task);

        void onResult(ModUpdateInfo task, ModRatio info);

        boolean shouldRetry();

        void onFinish(ModUpdateInfo task);
    }
}
