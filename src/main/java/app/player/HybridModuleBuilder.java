/*
 * Collects one module's handlers keyed by service name, starting from forModule and chaining
 * addHandler and setEnabled. Empty module or service names and null handlers throw
 * IllegalArgumentException.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块的hybridbridge的builder类, 只提供静态工厂构建
 */
public class HybridModuleBuilder {
    @NonNull
    private String moduleName;
    @NonNull
    private final Map<String, HybridHandler> handlers = new HashMap<>();
    private boolean enabled;

    /**
     * Private, so instances come only from forModule.
     */
    private HybridModuleBuilder(@NonNull String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException();
        }
        this.moduleName = moduleName;
    }

    public static HybridModuleBuilder forModule(String moduleName) {
        return new HybridModuleBuilder(moduleName);
    }

    public HybridModuleBuilder addHandler(String serviceName, HybridHandler handler) {
        if (TextUtils.isEmpty(serviceName) || handler == null) {
            throw new IllegalArgumentException();
        }
        // A repeated service name replaces the earlier handler.
        handlers.put(serviceName, handler);
        return this;
    }

    public HybridModuleBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Returns the live map, not a copy, so HybridDispatcher shares it with this builder.
     */
    public Map<String, HybridHandler> getHandlers() {
        return handlers;
    }
}
