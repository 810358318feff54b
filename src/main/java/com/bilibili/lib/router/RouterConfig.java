/*
 * Holds the scheme-to-mapping table the router is built from. The Builder keys each mapping by its
 * lower-cased scheme and rejects a second mapping for the same scheme. build() then adds default
 * mappings for the activity, service and action schemes when they were not supplied, so a custom
 * mapping for one of those schemes replaces its default.
 */
package com.bilibili.lib.router;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class RouterConfig {
    @NonNull
    private final Map<String, RouteMapping> mappings;

    private RouterConfig(@NonNull Map<String, RouteMapping> mappings) {
        this.mappings = mappings;
    }

    @NonNull
    public Map<String, RouteMapping> getMappings() {
        return mappings;
    }

    public static class Builder {
        private Map<String, RouteMapping> mappings;

        public Builder addMapping(@NonNull RouteMapping routeMapping) {
            // Lower-casing makes Activity and activity the same key, so adding both throws.
            String scheme = routeMapping.getScheme().toLowerCase();
            if (mappings == null) {
                mappings = new HashMap<>();
            }

            if (mappings.containsKey(scheme)) {
                throw new IllegalArgumentException("Scheme " + scheme + " has existed with " + mappings.get(scheme).getClass());
            }
            mappings.put(scheme, routeMapping);
            return this;
        }

        public RouterConfig build() {
            if (mappings == null) {
                mappings = new HashMap<>();
            }
            RouteMapping mapping;

            if (!mappings.containsKey("activity")) {
                mapping = new DefaultRouteMapping("activity", RouteFactory.ACTIVITY_FACTORY);
                mappings.put("activity", mapping);
            }

            if (!mappings.containsKey("service")) {
                mapping = new DefaultRouteMapping("service", RouteFactory.SERVICE_FACTORY);
                mappings.put("service", mapping);
            }

            if (!mappings.containsKey("action")) {
                mapping = new DefaultRouteMapping("action", RouteFactory.ACTION_FACTORY);
                mappings.put("action", mapping);
            }

            // The builder's own map is handed over, so configs built twice from one builder share
            // it.
            return new RouterConfig(mappings);
        }
    }


}
