/*
 * Binds a bridge to a WebView by building one JsBridgeHost, a JsBridgeRegistry tied to it, and a
 * QualityVipViewHolder given both, which is added to the WebView as the JavaScript interface under
 * the inject name. Modules are registered by namespace through factories and can be imported at
 * once, while callbacks and native events pass through that interface and the registry. destroy
 * tears down the host, the registry and the interface in that order.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.webkit.WebView;

public final class JsBridgeManager {

    private JsBridgeHost host;
    private JsBridgeRegistry registry;

    private QualityVipViewHolder bridgeInterface;

    public JsBridgeManager(@NonNull WebView web) {
        // Default names: pages see the interface as biliInject, and callbacks target
        // window.biliInject.biliCallbackReceived.
        this(web, "biliInject", "window.biliInject.biliCallbackReceived");
    }

    public JsBridgeManager(@NonNull WebView web, @NonNull String injectName, @NonNull String callbackName) {
        this.host = new JsBridgeHost(web, injectName, callbackName);
        this.registry = new JsBridgeRegistry(host);

        this.bridgeInterface = new QualityVipViewHolder(host, registry);
        web.removeJavascriptInterface(injectName);
        web.addJavascriptInterface(this.bridgeInterface, injectName);
    }

    @UiThread
    public void destroy() {
        host.destroy();
        registry.destroy();
        bridgeInterface.destroy();
    }

    public void register(@NonNull String namespace, @NonNull JsBridgeModuleFactory factory) {
        registry.register(namespace, factory);
    }

    /**
     * register alone only stores the factory; import is what creates and attaches a module, so
     * invoke and dispatchEvent see a namespace only after it.
     */
    public void registerAndImport(@NonNull String namespace, @NonNull JsBridgeModuleFactory factory) {
        registry.register(namespace, factory);
        registry.importModule(namespace);
    }

    public void sendCallback(Object... callback) {
        bridgeInterface.callbackToJs(callback);
    }

    @UiThread
    public boolean dispatchEvent(@NonNull String type, @Nullable Object... data) {
        return registry.dispatchEvent(type, data);
    }
}
