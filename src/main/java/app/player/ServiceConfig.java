package app.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The process's service modules as one config, which AppInitializer installs into
 * ServiceLocator2: the app context's module, then each module added enabled, in order.
 */
public final class ServiceConfig {
    private final ContextModule contextModule;
    private final List<Object> modules;

    private ServiceConfig(Builder builder) {
        contextModule = builder.contextModule;
        modules = Collections.unmodifiableList(new ArrayList<>(builder.modules));
    }

    public static final class Builder {
        private final ContextModule contextModule;
        private final List<Object> modules = new ArrayList<>();

        public Builder(ContextModule contextModule) {
            this.contextModule = contextModule;
        }

        public Builder add(Object module) {
            return add(module, true);
        }

        /** A module added with enabled false is left out of the config. */
        public Builder add(Object module, boolean enabled) {
            if (enabled) {
                modules.add(module);
            }
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this);
        }
    }
}
