/*
 * Forwards every plugin callback to a wrapped listener by posting it to a Handler, by default one
 * bound to the main looper. Each method returns at once, and the delegate runs later on the
 * looper's thread, even when the call already came from that thread. Callbacks posted from one
 * thread run in the order they were posted.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public class MainThreadListener implements PluginListener {

    @NonNull
    private final Handler handler;
    @NonNull
    private final PluginListener listener;

    public MainThreadListener(@NonNull PluginListener listener) {
        this(new Handler(Looper.getMainLooper()), listener);
    }

    /**
     * Package-visible so a caller can supply a Handler on another looper.
     */
    MainThreadListener(@NonNull Handler handler, @NonNull PluginListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onStart(PluginTask task) {
        // Only the task reference is captured, so the delegate sees the task's state at the time
        // it runs, not at the time of posting.
        handler.post(() -> listener.onStart(task));
    }

    @Override
    public void onInstalled(PluginTask task) {
        handler.post(() -> listener.onInstalled(task));
    }

    @Override
    public void onProgress(PluginTask task, float progress) {
        handler.post(() -> listener.onProgress(task, progress));
    }

    @Override
    public void onSuccess(PluginTask task) {
        handler.post(() -> listener.onSuccess(task));
    }

    @Override
    public void onStop(PluginTask task) {
        handler.post(() -> listener.onStop(task));
    }

    @Override
    public void onBehaviorReady(PluginTask task, PluginBehavior behavior) {
        handler.post(() -> listener.onBehaviorReady(task, behavior));
    }

    @Override
    public void onError(PluginTask task, PluginError error) {
        handler.post(() -> listener.onError(task, error));
    }
}
