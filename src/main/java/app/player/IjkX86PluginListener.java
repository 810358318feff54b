/*
 * Reacts to the ijkx86 plugin load. A ready behavior is stored in the static
 * PlayerStateHelper.behavior for shared use; an error is only logged as a warning.
 */
package app.player;

import android.support.annotation.CallSuper;

import com.bilibili.lib.plugin.exception.PluginError;

import tv.danmaku.android.log.BLog;

public class IjkX86PluginListener extends EmptyPluginListener<PluginBehaviorWithFiles,
        FilePlugin,
        IjkX86Plugin> {


    @Override
    @CallSuper
    public void onBehaviorReady(IjkX86Plugin plugin, PluginBehaviorWithFiles behavior) {
        PlayerStateHelper.behavior = behavior;
    }


    @Override
    public void onError(IjkX86Plugin plugin, PluginError error) {
        BLog.w("plugin.x86listener", "Request ijk x86 fail, error = "+error);
    }
}
