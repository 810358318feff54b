package app.player;

import java.util.HashSet;
import java.util.Set;

/**
 * The streaming modes running in the app (2: the screen stream), each registered while its
 * streaming view is alive.
 */
public final class StreamingModeRegistry {
    private static final Set<Integer> MODES = new HashSet<>();

    public static void register(int mode) {
        MODES.add(mode);
    }

    public static void unregister(int mode) {
        MODES.remove(mode);
    }
}
