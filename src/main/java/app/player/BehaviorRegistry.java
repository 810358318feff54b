/*
 * A process-wide map from a plugin task class to its PluginBehavior, created lazily as a singleton
 * through a holder class. PluginBehaviorManager reads and writes it by each task's runtime class.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import java.util.HashMap;
import java.util.Map;

final class BehaviorRegistry {

    private final Map<Class<? extends PluginTask>, PluginBehavior> behaviorMap;

    private BehaviorRegistry() {
        behaviorMap = new HashMap<>();
    }

    public void register(@NonNull Class<? extends PluginTask> clazz, PluginBehavior behavior) {
        // Registering the same class again replaces the earlier behavior, and find returns null
        // for a class never registered.
        behaviorMap.put(clazz, behavior);
    }

    @Nullable
    public PluginBehavior find(@NonNull Class<? extends PluginTask> clazz) {
        return behaviorMap.get(clazz);
    }

    public static final BehaviorRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final BehaviorRegistry INSTANCE = new BehaviorRegistry();
    }
}
