/*
 * A no-op implementation of all seven PluginListener callbacks, so a caller can subclass it and
 * override only the events it needs.
 */
package app.player;

import com.bilibili.lib.plugin.exception.PluginError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public class EmptyPluginListener<B extends PluginBehavior, P extends PluginLoadTask2<B>, R extends PluginTask<P>> implements PluginListener<B, P, R> {

    @Override
    public void onStart(R task) {
    }

    @Override
    public void onInstalled(R task) {
    }

    @Override
    public void onProgress(R task, float progress) {
    }

    @Override
    public void onSuccess(R task) {
    }

    @Override
    public void onStop(R task) {
    }

    @Override
    public void onBehaviorReady(R task, B behavior) {
    }

    @Override
    public void onError(R task, PluginError error) {

    }
}
