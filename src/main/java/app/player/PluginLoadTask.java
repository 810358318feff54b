/*
 * Runs a plugin load as a blocking Callable. loadAndWait initializes plugins and starts
 * PluginManager.load with a wrapped listener. It then waits on a lock until the wrapper sees
 * onBehaviorReady or onError, or until 60 seconds pass. Every event is forwarded to the caller's
 * listener before the wait is released; onSuccess and onStop do not end the wait.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import java.util.concurrent.Callable;

public class PluginLoadTask implements Callable {

    /**
     * Monitor shared by the waiting thread and the wrapper's final callbacks.
     */
    private final Object lock = new Object();

    // guarded by lock; set once a final callback has arrived
    private boolean finished;

    @Override
    public Object call() throws Exception {
        return loadAndWait();
    }

    private final PluginTask task;

    private final PluginListener callback;

    public PluginLoadTask(@NonNull PluginTask task, @NonNull PluginListener callback) {
        this.task = task;
        // Every event passes through CallbackWrapper, which is what signals the waiting thread.
        this.callback = new CallbackWrapper(callback);
    }

    public Boolean loadAndWait() throws Exception {
        PluginInitializer.init(AppHolder.getApplication());
        PluginManager.create().load(task, callback);
        synchronized (lock) {
            // the final callback may already have fired before we got here
            if (!finished) {
                // Waits at most 60000 ms. A timeout returns the same way as a normal finish.
                lock.wait(60000);
            }
        }
        return null;
    }

    private class CallbackWrapper implements PluginListener {

        @NonNull
        private final PluginListener delegate;

        public CallbackWrapper(@NonNull PluginListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStart(PluginTask task) {
            delegate.onStart(task);
        }

        @Override
        public void onInstalled(PluginTask task) {
            delegate.onInstalled(task);
        }

        @Override
        public void onProgress(PluginTask task, float progress) {
            delegate.onProgress(task, progress);
        }

        @Override
        public void onSuccess(PluginTask task) {
            delegate.onSuccess(task);
        }

        @Override
        public void onStop(PluginTask task) {
            delegate.onStop(task);
        }

        @Override
        public void onBehaviorReady(PluginTask task, PluginBehavior behavior) {
            delegate.onBehaviorReady(task, behavior);
            // finished is set under the lock before notify, so a waiter that arrives later sees
            // the flag and skips the wait.
            synchronized (lock) {
                finished = true;
                lock.notify();
            }
        }

        @Override
        public void onError(PluginTask task, PluginError error) {
            delegate.onError(task, error);
            synchronized (lock) {
                finished = true;
                lock.notify();
            }
        }
    }
}
