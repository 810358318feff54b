/*
 * The entry point for loading a plugin task. It reuses a behavior its behavior manager already
 * holds; otherwise it asks the resolver to fetch and resolve the task's mod resource, then hands
 * the resolved task to the starter. Listener calls go through MainThreadListener, so they arrive
 * on the main looper. The retry options are process-wide static state set by init, and
 * launchInstalled reads them for each task that reaches state 12, so init must run first.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.base.AppHolder;
import com.bilibili.commons.Preconditions;
import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

/**
 * Each instance owns its own loader, resolver and starter, all reporting through one shared
 * PluginReporter.
 */
public class PluginManager {

    /**
     * Process-wide retry options, independent of any PluginManager instance; null until init is
     * called.
     */
    @Nullable
    private static RetryOptions instance;

    public static PluginManager create() {
        return new PluginManager();
    }

    private PluginReporter reporter;
    private PluginResolver resolver;
    private PluginLoader starter;
    private PluginBehaviorManager loader;

    private PluginManager() {
        Application application = AppHolder.getApplication();
        reporter = new PluginReporter();
        loader = new PluginBehaviorManager(application, reporter);
        resolver = new PluginResolver(application, reporter);
        starter = new PluginLoader(application, loader, reporter);
    }

    public static void init(@NonNull RetryOptions instance) {
        PluginManager.instance = instance;
    }

    @NonNull
    public static RetryOptions getInstance() {
        // Fails with this message if init has not run.
        Preconditions.checkNotNull(instance, "Initialize PluginManager at first!");
        return instance;
    }

    @WorkerThread
    public void load(@NonNull PluginTask task, @NonNull PluginListener listener) {
        MainThreadListener mainThreadListener = new MainThreadListener(listener);
        // With an already loaded behavior, state 23 is reported and the listener is called right
        // away through the main-thread wrapper.
        PluginBehavior behavior = loader.getBehavior(task);
        if (behavior != null) {
            notifyLoaded(task, behavior, mainThreadListener);
            return;
        }
        // The resolve callback carries the main-thread wrapper, so resolver events reach the
        // listener on the main looper.
        resolver.resolve(task, createResolveCallback(mainThreadListener));
    }

    @NonNull
    private PluginResolver.ResolveCallback createResolveCallback(@Nullable PluginListener listener) {
        // Each method tolerates a null listener.
        return new PluginResolver.ResolveCallback() {

            @Override
            public void onReady(PluginTask task) {
                if (listener != null) {
                    listener.onStart(task);
                }
            }

            @Override
            public void onDownloadProgress(PluginTask task, float progress) {
                if (listener != null) {
                    listener.onProgress(task, progress);
                }
            }

            @Override
            public void onDownloadError(PluginTask task, PluginError error) {
                if (listener != null) {
                    listener.onError(task, error);
                }
            }

            @Override
            public void onDownloaded(PluginTask task) {
                if (listener != null) {
                    listener.onInstalled(task);
                }
                // Runs after onInstalled, so the listener learns of the installation before the
                // start is dispatched.
                launchInstalled(task, listener);
            }
        };
    }

    private void notifyLoaded(@NonNull PluginTask task, @NonNull PluginBehavior behavior, @Nullable PluginListener listener) {
        task.setState(23);
        // The loaded state is reported before the listener is notified.
        reporter.report(task);
        if (listener != null) {
            listener.onBehaviorReady(task, behavior);
        }
    }

    private void launchInstalled(PluginTask task, @Nullable PluginListener listener) {
        // Only tasks in state 12 proceed; resolveResource sets that state just before
        // onDownloaded. Copying the retry count from the global options requires init to have run.
        if (task.getState() == 12) {
            task.setRetryCount(getInstance().getRetryCount());
            starter.dispatchUpdate(task, listener);
        }
    }
}
