/*
 * Uses the same registration scheme as JsBridge, but on JsBridgeManagerV2 and V2 module factories,
 * with the manager created from a WebViewWrapper instead of a WebView. LegacyBuilder collects the
 * six fixed modules. The constructor registers each one that is set with registerAndImport under
 * its fixed name, then walks the two optional maps. The class also exposes setDebug, which goes
 * straight to the manager.
 */
package app.player;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.common.webview.js.JsBridgeManagerV2;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;

import java.util.HashMap;

public final class LegacyJsBridge {

    /**
     * Holds every registration; each public method forwards to it.
     */
    private final JsBridgeManagerV2 bridge;

    private LegacyJsBridge(@NonNull LegacyBuilder builder) {
        bridge = new JsBridgeManagerV2(builder.activity);

        // Fixed modules are registered in a set order: global, ability, auth, share, offline, net.
        if (builder.globalHandler != null) {
            bridge.registerAndImport("global", builder.globalHandler);
        }
        if (builder.abilityHandler != null) {
            bridge.registerAndImport("ability", builder.abilityHandler);
        }
        if (builder.authHandler != null) {
            bridge.registerAndImport("auth", builder.authHandler);
        }
        if (builder.shareHandler != null) {
            bridge.registerAndImport("share", builder.shareHandler);
        }
        if (builder.offlineHandler != null) {
            bridge.registerAndImport("offline", builder.offlineHandler);
        }
        if (builder.netHandler != null) {
            bridge.registerAndImport("net", builder.netHandler);
        }
        // Entries in handlers use register, and asyncHandlers entries use registerAndImport after
        // them; within each map, HashMap iteration decides the order.
        if (builder.handlers != null) {
            for (String key : builder.handlers.keySet()) {
                JsBridgeModuleFactoryV2 factory = builder.handlers.get(key);
                if (factory != null) {
                    bridge.register(key, factory);
                }
            }
        }
        if (builder.asyncHandlers != null) {
            for (String key : builder.asyncHandlers.keySet()) {
                JsBridgeModuleFactoryV2 factory = builder.asyncHandlers.get(key);
                if (factory != null) {
                    bridge.registerAndImport(key, factory);
                }
            }
        }
    }

    @UiThread
    public void start() {
        bridge.destroy();
    }

    /**
     * Adds a module after construction through register.
     */
    public void registerHandler(@NonNull String moduleName, @NonNull JsBridgeModuleFactoryV2 factory) {
        bridge.register(moduleName, factory);
    }

    /**
     * Adds a module through registerAndImport, the same call used for the fixed modules.
     */
    public void registerLegacyHandler(@NonNull String moduleName, @NonNull JsBridgeModuleFactoryV2 factory) {
        bridge.registerAndImport(moduleName, factory);
    }

    public void notifyEvent(Object... message) {
        bridge.sendCallback(message);
    }

    /**
     * Switches the manager's debug mode; JsBridge has no such method.
     */
    public void setDebug(boolean debug) {
        bridge.setDebug(debug);
    }

    /**
     * Passes the named call and its arguments on to the bridge.
     */
    @UiThread
    public boolean dispatch(@NonNull String method, @Nullable Object... params) {
        return bridge.dispatchEvent(method, params);
    }

    @UiThread
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs requestCode, resultCode and data as the arguments of an onActivityResult event and
        // returns the manager's dispatch result.
        return dispatch("onActivityResult", requestCode, resultCode, data);
    }

    /**
     * Holds the wrapper and the fixed factories until build. Setters may be called in any order or
     * repeated, and the last value wins. Each build makes a new LegacyJsBridge with its own
     * manager.
     */
    public static class LegacyBuilder {
        private WebViewWrapper activity;

        @Nullable
        private JsBridgeModuleFactoryV2 globalHandler;

        @Nullable
        private JsBridgeModuleFactoryV2 abilityHandler;

        @Nullable
        private JsBridgeModuleFactoryV2 authHandler;

        @Nullable
        private JsBridgeModuleFactoryV2 shareHandler;

        @Nullable
        private JsBridgeModuleFactoryV2 offlineHandler;

        @Nullable
        private JsBridgeModuleFactoryV2 netHandler;

        @Nullable
        private HashMap<String, JsBridgeModuleFactoryV2> handlers;

        @Nullable
        private HashMap<String, JsBridgeModuleFactoryV2> asyncHandlers;

        public LegacyBuilder(@NonNull WebViewWrapper activity) {
            this.activity = activity;
        }

        public LegacyBuilder setGlobalHandler(@NonNull JsBridgeModuleFactoryV2 globalHandler) {
            this.globalHandler = globalHandler;
            return this;
        }

        public LegacyBuilder setAbilityHandler(@NonNull JsBridgeModuleFactoryV2 abilityHandler) {
            this.abilityHandler = abilityHandler;
            return this;
        }

        public LegacyBuilder setAuthHandler(@NonNull JsBridgeModuleFactoryV2 authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        public LegacyBuilder setShareHandler(@NonNull JsBridgeModuleFactoryV2 shareHandler) {
            this.shareHandler = shareHandler;
            return this;
        }

        public LegacyBuilder setOfflineHandler(@NonNull JsBridgeModuleFactoryV2 offlineHandler) {
            this.offlineHandler = offlineHandler;
            return this;
        }

        public LegacyBuilder setNetHandler(@NonNull JsBridgeModuleFactoryV2 netHandler) {
            this.netHandler = netHandler;
            return this;
        }

        public LegacyJsBridge build() {
            return new LegacyJsBridge(this);
        }
    }
}
