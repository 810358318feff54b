/*
 * Coordinates fetching the Agora plugin and making its native libraries loadable, reporting to a
 * single LoadCallback. load takes a fast path when the plugin is known and already loaded.
 * Otherwise it stores the callback, and startLoad either injects directly or asks PluginManager to
 * load a LiveAgoraPlugin with a listener. That listener caches the plugin file directories,
 * injects them through AgoraLibraryLoader and posts results to the main thread. Shared state is a
 * set of static flags plus a per-instance listener guarded by the instance monitor.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.lib.plugin.exception.PluginError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgoraPluginManager {

    /**
     * Prevents a second plugin load from starting; reset on error so a later load can retry.
     */
    private static AtomicBoolean loadStarted = new AtomicBoolean(false);
    /**
     * Set when the injection in onBehaviorReady succeeds; together with a non-null plugin it
     * enables load's fast path.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static AgoraPluginManager instance;
    /**
     * Weak, so the manager does not keep the caller's context alive.
     */
    private WeakReference<Context> contextRef;
    private LoadCallback listener;

    /**
     * Lazily creates the single instance, taking the lock only while it is still null.
     */
    public static AgoraPluginManager getInstance() {
        if (instance == null) {
            synchronized (AgoraPluginManager.class) {
                if (instance == null) {
                    instance = new AgoraPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the libraries are injected synchronously. False means the outcome
     * arrives through the callback, and it is also returned when a load is already running.
     */
    public boolean load(Context context, LoadCallback callback) {
        if (AgoraLibraryLoader.plugin != null && loaded.get()) {
            return AgoraLibraryLoader.injectNativeLibraries(context);
        }
        contextRef = new WeakReference<>(context);
        PluginInitializer.init(contextRef.get());
        synchronized (this) {
            // A later call replaces the callback, so only the most recent caller hears the
            // outcome.
            listener = callback;
        }
        return startLoad();
    }

    /**
     * Drops the callback and the context. A running load continues, but its posts find no
     * listener, and injectDirectories then sees a null context and returns false.
     */
    public void release() {
        synchronized (this) {
            listener = null;
            if (contextRef != null) {
                contextRef.clear();
            }
        }
    }

    private boolean startLoad() {
        PluginListener pluginListener;
        // Only the first call after start-up or after an error proceeds; others fall through to
        // return false.
        if (!loadStarted.get()) {
            loadStarted.set(true);
            // The plugin was already published by an earlier listener, so inject without fetching
            // again.
            if (AgoraLibraryLoader.plugin != null) {
                return AgoraLibraryLoader.injectNativeLibraries(contextRef.get());
            } else {
                pluginListener = new AgoraInstallListener() {
                    @Override
                    public void onSuccess(LiveAgoraPlugin task) {
                        super.onSuccess(task);
                        // Posted to the main thread and run under the instance lock, so release
                        // cannot clear the listener in the middle of the call.
                        mainHandler.post(() -> {
                            synchronized (AgoraPluginManager.this) {
                                if (listener != null) {
                                    listener.onLoaded();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(LiveAgoraPlugin task, float p) {
                        super.onProgress(task, p);
                        // Unlike the other events, progress is delivered on the thread that calls
                        // the listener, not posted.
                        synchronized (AgoraPluginManager.this) {
                            if (listener != null) {
                                listener.onProgress(p);
                            }
                        }
                    }

                    @Override
                    public void onError(final LiveAgoraPlugin task, PluginError error) {
                        super.onError(task, error);
                        // Cleared before posting, so a retry can start at once.
                        loadStarted.set(false);
                        mainHandler.post(() -> {
                            synchronized (AgoraPluginManager.this) {
                                if (listener != null) {
                                    // Each collected error is reported separately. A failed result
                                    // is reported when the task has no error list.
                                    List<Exception> errors = task.getErrors();
                                    if (errors != null) {
                                        for (Exception exception : errors) {
                                            listener.onError(exception);
                                        }
                                    } else {
                                        listener.onResult(false);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onBehaviorReady(final LiveAgoraPlugin task, PluginBehaviorWithFiles behaviorWithFiles) {
                        super.onBehaviorReady(task, behaviorWithFiles);
                        // Without a file set, nothing is cached, injected or reported.
                        if (behaviorWithFiles.getFiles() != null) {
                            // Must run before injectDirectories, which reads the loadedDirs filled
                            // here.
                            cacheLibraryDirs(behaviorWithFiles);
                            try {
                                // Only a true result sets loaded; a false one, from a null
                                // context, still falls through to notifyLoaded.
                                if (AgoraLibraryLoader.injectDirectories(contextRef.get(), AgoraLibraryLoader.loadedDirs)) {
                                    loaded.set(true);
                                }
                            } catch (Exception e) {
                                mainHandler.post(() -> {
                                    synchronized (AgoraPluginManager.this) {
                                        if (listener != null) {
                                            listener.onResult(false);
                                        }
                                    }
                                });
                                ErrorReporter2.report(e);
                                // Skips notifyLoaded, so a failed injection reports only
                                // onResult(false).
                                return;
                            }
                            notifyLoaded();
                        }
                    }
                };
                LiveAgoraPlugin liveAgoraPlugin = new LiveAgoraPlugin();
                PluginManager.create().load(liveAgoraPlugin, pluginListener);
            }
        }
        // Reached when a load was already started or a fresh fetch was queued; the outcome then
        // comes from the listener.
        return false;
    }

    /**
     * Posts onResult(true) to the main thread if a callback is still registered when the post
     * runs.
     */
    private void notifyLoaded() {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onResult(true);
                }
            });
        }
    }

    /**
     * Rebuilds AgoraLibraryLoader.loadedDirs from the parent directories of the behavior's files.
     */
    private synchronized void cacheLibraryDirs(PluginBehaviorWithFiles behavior) {
        AgoraLibraryLoader.loadedDirs.clear();
        for (File file : behavior.getFiles()) {
            AgoraLibraryLoader.loadedDirs.add(file.getParent());
        }
    }

}
