package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The named web runtimes of the app's hybrid pages (the mall's, the small apps' "miniapp" and
 * "biliapp"): each name keeps the settings its module registered, the first registration winning.
 */
public class HybridRuntime {

    private static final Map<String, Builder> runtimes = new HashMap<>();

    /** Registers the runtime of a module's web pages under its tag. */
    public static void init(String tag, Builder builder) {
        register(tag, builder);
    }

    public static synchronized void register(String name, Builder builder) {
        if (!runtimes.containsKey(name)) {
            runtimes.put(name, builder);
        }
    }

    /** The settings of one runtime. */
    public static class Builder {
        private static Builder instance;

        boolean debug;

        public static synchronized Builder getInstance() {
            if (instance == null) {
                instance = new Builder();
            }
            return instance;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
