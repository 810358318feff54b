/*
 * A per-task front end to the process-wide BehaviorRegistry, keyed by each task's runtime class,
 * so all tasks of one class share a single behavior, and setting it through one task replaces it
 * for all of them.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public final class PluginBehaviorManager {
    @NonNull
    private PluginReporter host;

    public PluginBehaviorManager(Context context, @NonNull PluginReporter host) {
        this.host = host;
    }

    public PluginBehavior getBehavior(@NonNull PluginTask plug) {
        return BehaviorRegistry.getInstance().find(plug.getClass());
    }

    public void setBehavior(@NonNull PluginTask plug, PluginBehavior behavior) {
        BehaviorRegistry.getInstance().register(plug.getClass(), behavior);
    }
}
