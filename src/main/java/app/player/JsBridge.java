/*
 * Wraps a JsBridgeManager bound to one WebView and fills it with the module factories collected by
 * the nested Builder. Each of the six fixed module names is registered with registerAndImport when
 * its factory is set. The extra factories from putHandler follow. After build, callers can add
 * more modules, push messages with notifyEvent, and forward calls or activity results through
 * dispatch, which returns the manager's own boolean.
 */
package app.player;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.webkit.WebView;

import com.bilibili.common.webview.js.JsBridgeManager;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

import java.util.HashMap;

public final class JsBridge {

    /**
     * Created once per JsBridge; every public method forwards to it.
     */
    private final JsBridgeManager bridge;

    private JsBridge(@NonNull Builder builder) {
        bridge = new JsBridgeManager(builder.webView);

        // The fixed modules go in first, in the order global, ability, auth, share, offline, net.
        // A putHandler entry with one of these names, such as "net", is therefore registered after
        // the fixed one.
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
        // Entries put with asyncInitial false use register rather than registerAndImport, and
        // HashMap iteration gives them no fixed order.
        if (builder.handlers != null) {
            for (String key : builder.handlers.keySet()) {
                JsBridgeModuleFactory factory = builder.handlers.get(key);
                if (factory != null) {
                    bridge.register(key, factory);
                }
            }
        }
        // Entries put with asyncInitial true use registerAndImport and come after all plain
        // entries.
        if (builder.asyncHandlers != null) {
            for (String key : builder.asyncHandlers.keySet()) {
                JsBridgeModuleFactory factory = builder.asyncHandlers.get(key);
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

    public void registerHandler(@NonNull String moduleName, @NonNull JsBridgeModuleFactory factory) {
        bridge.register(moduleName, factory);
    }

    /**
     * Unlike registerHandler, this goes through registerAndImport, the same call used for the six
     * fixed modules.
     */
    public void registerLegacyHandler(@NonNull String moduleName, @NonNull JsBridgeModuleFactory factory) {
        bridge.registerAndImport(moduleName, factory);
    }

    public void notifyEvent(Object... message) {
        bridge.sendCallback(message);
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
        // Boxes the request code, result code and Intent into the argument array and dispatches
        // them as the event named onActivityResult. The result is whatever the manager's
        // dispatchEvent returned.
        return dispatch("onActivityResult", requestCode, resultCode, data);
    }

    /**
     * Only collects factories; nothing is registered until build. Each build creates a new
     * JsBridge and a new manager from the current field values.
     */
    public static class Builder {
        private WebView webView;

        @Nullable
        private JsBridgeModuleFactory globalHandler;

        @Nullable
        private JsBridgeModuleFactory abilityHandler;

        @Nullable
        private JsBridgeModuleFactory authHandler;

        @Nullable
        private JsBridgeModuleFactory shareHandler;

        @Nullable
        private JsBridgeModuleFactory offlineHandler;

        @Nullable
        private JsBridgeModuleFactory netHandler;

        @Nullable
        private HashMap<String, JsBridgeModuleFactory> handlers;

        @Nullable
        private HashMap<String, JsBridgeModuleFactory> asyncHandlers;

        public Builder(@NonNull WebView webView) {
            this.webView = webView;
        }

        public Builder setGlobalHandler(@NonNull JsBridgeModuleFactory globalHandler) {
            this.globalHandler = globalHandler;
            return this;
        }

        public Builder setAbilityHandler(@NonNull JsBridgeModuleFactory abilityHandler) {
            this.abilityHandler = abilityHandler;
            return this;
        }

        public Builder setAuthHandler(@NonNull JsBridgeModuleFactory authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        public Builder setShareHandler(@NonNull JsBridgeModuleFactory shareHandler) {
            this.shareHandler = shareHandler;
            return this;
        }

        public Builder setOfflineHandler(@NonNull JsBridgeModuleFactory offlineHandler) {
            this.offlineHandler = offlineHandler;
            return this;
        }

        public Builder setNetHandler(@NonNull JsBridgeModuleFactory netHandler) {
            this.netHandler = netHandler;
            return this;
        }

        /**
         * Each map is created on first use. Putting the same moduleName twice into one map keeps
         * only the latest factory, but the same name placed in both maps is registered twice.
         */
        public Builder putHandler(@NonNull String moduleName,
                                  @NonNull JsBridgeModuleFactory factory, boolean asyncInitial) {
            if (asyncInitial) {
                if (asyncHandlers == null) {
                    asyncHandlers = new HashMap<>();
                }
                asyncHandlers.put(moduleName, factory);
            } else {
                if (handlers == null) {
                    handlers = new HashMap<>();
                }
                handlers.put(moduleName, factory);
            }
            return this;
        }

        public JsBridge build() {
            return new JsBridge(this);
        }
    }
}
