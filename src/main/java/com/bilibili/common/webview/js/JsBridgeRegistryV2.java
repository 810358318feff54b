/*
 * V2 registry that keeps namespaced modules attached to a JsBridgeHostV2, and, unlike the first
 * registry, its class and constructor are public. A factory is stored by register, and
 * importModule turns it into a module bound to the host; invoke, dispatchEvent and getMethodNames
 * then work only on imported modules, and destroy ends them all. The two concurrent maps are read
 * without locks, while the two mutating steps are synchronized so duplicate checks stay
 * consistent.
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

public final class JsBridgeRegistryV2 {
    private final JsBridgeHostV2 host;
    private final Map<String, JsBridgeModuleFactoryV2> factories;
    private final Map<String, JsBridgeModuleV2> modules;

    public JsBridgeRegistryV2(JsBridgeHostV2 host) {
        this.host = host;
        this.modules = new ConcurrentHashMap<>();
        this.factories = new ConcurrentHashMap<>();
    }

    /**
     * A duplicate namespace keeps its first factory; the newcomer is dropped with a warning.
     */
    synchronized void register(@NonNull String namespace, @NonNull JsBridgeModuleFactoryV2 factory) {
        if (!factories.containsKey(namespace)) {
            factories.put(namespace, factory);
        } else {
            BLog.w("JsBridgeInvocation", "Duplicated register JsBridgeHandler, namespace: " + namespace);
        }
    }

    synchronized void importModule(@NonNull String namespace) {
        final JsBridgeModuleFactoryV2 factory = factories.get(namespace);
        if (factory != null) {
            // Repeat imports are ignored with a warning, so each namespace holds one module for
            // the registry's life.
            if (!modules.containsKey(namespace)) {
                JsBridgeModuleV2 module = factory.createModule();
                if (module != null) {
                    // Attaching before the put means no caller can find a module in the map
                    // without its host.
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
     * A missing namespace throws ERROR_INVALID_INJECT so the caller can report failure, while a
     * destroyed module makes the call a logged no-op.
     */
    void invoke(@NonNull String ns, @NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException {
        JsBridgeModuleV2 bridge = modules.get(ns);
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
        for (JsBridgeModuleV2 host : modules.values()) {
            // Dispatch happens only on the main thread and only to live JsEventReceiver modules;
            // off the main thread the result is always false.
            if (Looper.myLooper() == Looper.getMainLooper()
                    && host instanceof JsEventReceiver
                    && !host.isDestroyed()) {
                // The first receiver returning true stops the loop; if none do, every eligible
                // receiver is tried and false comes back.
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
        for (Map.Entry<String, JsBridgeModuleV2> entry : modules.entrySet()) {
            String namespace = entry.getKey();
            String[] methods = entry.getValue().getMethodNames();
            for (String method : methods) {
                // Entries read as namespace.method; namespace ui with methods close and open gives
                // ui.close and ui.open.
                result.add(namespace + "." + method);
            }
        }
        return result;
    }

    void destroy() {
        // Every module is destroyed first, then both maps are emptied, so a later import finds no
        // factory until register is called again.
        for (JsBridgeModuleV2 host : modules.values()) {
            host.destroy();
        }
        factories.clear();
        modules.clear();
    }
}
