/*
 * Callbacks that report one plugin task's progress. PluginManager drives onStart, onProgress,
 * onInstalled and onError while resolving a task, and calls onBehaviorReady when a behavior is
 * already loaded.
 */
package app.player;

import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public interface PluginListener<B extends PluginBehavior, P extends PluginLoadTask2<B>, R extends PluginTask<P>> {

    void onStart(R task);

    void onInstalled(R task);

    void onProgress(R task, float progress);

    void onSuccess(R task);

    void onStop(R task);

    void onBehaviorReady(R task, B behavior);

    void onError(R task, PluginError error);
}
