package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The named web runtimes of the hybrid pages that run on the X5 web view (the mall's when its X5
 * switch is on): each name keeps the settings its module registered, the first registration winning.
 */
public class HybridRuntimeX5 {

    private static final Map<String, Builder> runtimes = new HashMap<>();

    /** Registers the runtime of a module's web pages under its tag. */
    public static synchronized void init(String tag, Builder builder) {
        if (!runtimes.containsKey(tag)) {
            runtimes.put(tag, builder);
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
