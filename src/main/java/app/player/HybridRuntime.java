package app.player;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The hybrid runtimes by name: a module registers its runtime's settings once under its name, and the
 * hybrid web views created with that name take them.
 */
public final class HybridRuntime {

    private static final Map<String, Builder> runtimes = new HashMap<>();

    private HybridRuntime() {
    }

    /** The first registration of a name wins. */
    public static synchronized void register(String name, Builder builder) {
        if (!runtimes.containsKey(name)) {
            runtimes.put(name, builder);
        }
    }

    public static void init(String name, Builder builder) {
        register(name, builder);
    }

    @Nullable
    public static synchronized Builder get(String name) {
        return runtimes.get(name);
    }

    /** A runtime's settings. */
    public static class Builder {
        private boolean debug;

        public static Builder getInstance() {
            return new Builder();
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }
    }
}
