package app.player;

import android.content.Context;

import com.bilibili.lib.plugin.exception.PluginError;

import bolts.Task;

/**
 * Loads the media engine's x86 plugin through the plugin manager. A plugin already loaded is a
 * hit: load returns true and the callback finishes at once; otherwise the load runs in the
 * background and the callback hears its progress, error or result.
 */
class DefaultPlayerLoader implements PlayerLoader {

    @Override
    public boolean load(Context context, LoadParams params, final PlayerCallback2 callback) {
        if (PlayerStateHelper.behavior != null) {
            callback.onResult(new ToggleState2(true));
            callback.onFinished();
            return true;
        }
        final IjkX86PluginListener listener = new IjkX86PluginListener() {
            @Override
            public void onProgress(IjkX86Plugin plugin, float progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onBehaviorReady(IjkX86Plugin plugin, PluginBehaviorWithFiles behavior) {
                super.onBehaviorReady(plugin, behavior);
                callback.onResult(new ToggleState2(true));
                callback.onFinished();
            }

            @Override
            public void onError(IjkX86Plugin plugin, PluginError error) {
                super.onError(plugin, error);
                callback.onError(error);
                callback.onFinished();
            }
        };
        PluginInitializer.init(context);
        Task.callInBackground(() -> {
            PluginManager.create().load(new IjkX86Plugin(), listener);
            return null;
        });
        return false;
    }
}
