package app.player;

import android.support.annotation.Nullable;

/**
 * State of the media engine's x86 build, a plugin that x86 devices load before playing: the
 * plugin's files once IjkX86PluginListener has them.
 */
public final class PlayerStateHelper {

    @Nullable
    static volatile PluginBehaviorWithFiles behavior;

    private PlayerStateHelper() {
    }

    /** Players load the engine plugin first only on an x86 device. */
    public static boolean isEnabled() {
        return AbiUtils.isX86();
    }

    /** The engine's server can't start on an x86 device until the plugin's libraries are there. */
    public static boolean shouldBlockIjkServer() {
        return isEnabled() && behavior == null;
    }
}
