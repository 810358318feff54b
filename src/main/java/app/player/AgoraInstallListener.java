/*
 * Listener that publishes a ready plugin's behavior to AgoraLibraryLoader and ignores errors
 * itself.
 */
package app.player;

import android.support.annotation.CallSuper;

import com.bilibili.lib.plugin.exception.PluginError;

public class AgoraInstallListener extends EmptyPluginListener<PluginBehaviorWithFiles, FilePlugin, LiveAgoraPlugin> {

    @Override
    @CallSuper
    public void onBehaviorReady(LiveAgoraPlugin liveAgoraPlugin, PluginBehaviorWithFiles behavior) {
        // Stored statically so injectNativeLibraries can later read the plugin's file set.
        AgoraLibraryLoader.plugin = behavior;
    }

    @Override
    public void onError(LiveAgoraPlugin liveAgoraPlugin, PluginError error) {
    }

}
