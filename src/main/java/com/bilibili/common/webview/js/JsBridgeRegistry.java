/*
 * Tracks bridge modules by namespace in two steps: register stores a factory, and importModule
 * asks that factory for a module, attaches the shared host and keeps the module. invoke routes a
 * JavaScript call to the module for its namespace, dispatchEvent offers a native event to
 * event-receiving modules, getMethodNames lists namespace.method pairs, and destroy ends the
 * modules and empties both maps. Both maps are concurrent, and register and importModule are
 * synchronized so their check-then-put steps cannot interleave.
 */
package com.bilibili.common.webview.js;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

final class JsBridgeRegistry {
    private final JsBridgeHost host;
    private final Map<String, JsBridgeModuleFactory> factories;
    private final Map<String, JsBridgeModule> modules;

    JsBridgeRegistry(JsBridgeHost host) {
        this.host = host;
        this.modules = new ConcurrentHashMap<>();
        this.factories = new ConcurrentHashMap<>();
    }

    /**
     * The first factory for a namespace wins; a later one is only logged and never replaces it.
     */
    synchronized void register(@NonNull String namespace, @NonNull JsBridgeModuleFactory factory) {
        if (!factories.containsKey(namespace)) {
            factories.put(namespace, factory);
        } else {
            BLog.w("JsBridgeInvocation", "Duplicated register JsBridgeHandler, namespace: " + namespace);
        }
    }

    synchronized void importModule(@NonNull String namespace) {
        final JsBridgeModuleFactory factory = factories.get(namespace);
        if (factory != null) {
            // A namespace is imported at most once, and a second import only logs, so the factory
            // is not called again and the first module stays.
            if (!modules.containsKey(namespace)) {
                JsBridgeModule module = factory.createModule();
                if (module != null) {
                    // The host is attached before the module is put in the map, so invoke cannot
                    // reach a module that lacks its host.
                    module.attach(host);
                    modules.put(namespace, module);
                } else {
                    BLog.w("JsBridgeInvocation", "Factory create empty js bridge,name: " + namespace);
                }
            } else {
                BLog.w("JsBridgeInvocation", "Duplicated register JsBridgeHandler, namespace: " + namespace);
            }
        } else {
            BLog.e("JsBridgeInvocation", "Please register first before importing, namespace: " + namespace);
        }
    }

    /**
     * Not synchronized, since it only reads the concurrent map. An unknown or unimported namespace
     * throws with ERROR_INVALID_INJECT, but a destroyed module is only logged and the call is
     * dropped.
     */
    void invoke(@NonNull String ns, @NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException {
        JsBridgeModule bridge = modules.get(ns);
        if (bridge == null) {
            BLog.e("JsBridgeInvocation", "invalid invoke native method namespace: " + ns + "." + method);
            throw new JsBridgeException("Method not found.", JsBridgeException.ERROR_INVALID_INJECT);
        } else if (!bridge.isDestroyed()) {
            bridge.invoke(method, params, callback);
        } else {
            BLog.e("JsBridgeInvocation", "handler has is destroyed: " + ns + "." + method);
        }
    }

    boolean dispatchEvent(@NonNull String type, @Nullable Object... data) {
        boolean ret = false;
        for (JsBridgeModule host : modules.values()) {
            // Events reach only JsEventReceiver modules that are not destroyed, and only on the
            // main thread; called from any other thread, no module is offered the event and the
            // result is false.
            if (Looper.myLooper() == Looper.getMainLooper()
                    && host instanceof JsEventReceiver
                    && !host.isDestroyed()) {
                // The loop breaks at the first receiver that returns true, so at most one module
                // handles an event, in the map's iteration order; with receivers A returning false
                // and B returning true, B handles it and later ones are skipped.
                ret = ret || ((JsEventReceiver) host).dispatchEvent(type, data);
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    List<String> getMethodNames() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, JsBridgeModule> entry : modules.entrySet()) {
            String namespace = entry.getKey();
            // Each name gets its namespace as a prefix; namespace ui with method close gives
            // ui.close.
            String[] methods = entry.getValue().getMethodNames();
            for (String method : methods) {
                result.add(namespace + "." + method);
            }
        }
        return result;
    }

    void destroy() {
        // Modules are destroyed before the maps are cleared, so afterwards every lookup misses and
        // invoke throws for any namespace.
        for (JsBridgeModule host : modules.values()) {
            host.destroy();
        }
        factories.clear();
        modules.clear();
    }
}
