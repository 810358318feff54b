/*
 * Process-wide singleton that forwards background and main-thread work to a delegate TaskExecutor,
 * which the constructor sets to a CameraConfigManager. The two static Executor fields adapt it to
 * java.util.concurrent.Executor by looking up the singleton on every execute call, so the instance
 * is created on first use.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TaskExecutors extends TaskExecutor {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile TaskExecutors sInstance;

    @NonNull
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutors.getInstance().postToMainThread(command);
        }
    };

    @NonNull
    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutors.getInstance().executeOnBackground(command);
        }
    };

    @NonNull
    private TaskExecutor defaultExecutor;
    /**
     * Every executeOnBackground, postToMainThread and isMainThread call is forwarded here; it
     * starts equal to defaultExecutor.
     */
    @NonNull
    private TaskExecutor delegate;

    private TaskExecutors() {
        defaultExecutor = new CameraConfigManager();
        delegate = defaultExecutor;
    }

    @NonNull
    public static TaskExecutors getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (TaskExecutors.class) {
            if (sInstance == null) {
                sInstance = new TaskExecutors();
            }
        }
        return sInstance;
    }

    @Override
    public void executeOnBackground(Runnable runnable) {
        delegate.executeOnBackground(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
