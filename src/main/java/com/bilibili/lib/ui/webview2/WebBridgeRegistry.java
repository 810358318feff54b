/*
 * Process-wide holder for the factories that make a page's JS callback listener and its container
 * handler, plus an optional map from method names to handler classes. getInstance lazily creates a
 * default registry whose factories defer to DefaultExtensionFactory and DefaultHostFactory.
 * setInstance installs a builder-made registry only if no instance exists yet, so it has to run
 * before the first getInstance. Consumers call getExtension, getHost and getHandlers while setting
 * up a page.
 */
package com.bilibili.lib.ui.webview2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册一些注入对象的单例类
 */
public final class WebBridgeRegistry {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * registry to other threads.
     */
    private static volatile WebBridgeRegistry instance = null;

    private ExtensionFactory extensionFactory;
    private HostFactory hostFactory;
    private Map<String, Class<? extends WebLifecycle.WebLifecycleBase>> handlers;

    /**
     * 设置自定义单例，仅在单例尚未创建时生效
     */
    public static synchronized void setInstance(@NonNull WebBridgeRegistry registry) {
        // Once an instance exists, further calls are ignored without error.
        if (instance == null) {
            instance = registry;
        }
    }

    @NonNull
    public static WebBridgeRegistry getInstance() {
        if (instance == null) {
            synchronized (WebBridgeRegistry.class) {
                if (instance == null) {
                    instance = new WebBridgeRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * In the default registry, handlers stays null, and both factories pass themselves to
     * DefaultHostFactory or DefaultExtensionFactory.
     */
    private WebBridgeRegistry() {
        this.hostFactory = new HostFactory() {
            @Override
            public WebContainerHandler create(AppCompatActivity activity) {
                return DefaultHostFactory.create(this, activity);
            }
        };
        this.extensionFactory = new ExtensionFactory() {
            @Override
            public JsCallbackListener create() {
                return DefaultExtensionFactory.create(this);
            }
        };
    }

    /**
     * The handler map is copied, so later putHandler calls on the builder do not change this
     * registry. Both factories must be set on the builder, because getExtension and getHost call
     * them without a null check.
     */
    private WebBridgeRegistry(WebBridgeRegistryBuilder builder) {
        this.hostFactory = builder.proxyFactory;
        this.extensionFactory = builder.extensionFactory;
        if (builder.handlers != null) {
            this.handlers = new HashMap<>(builder.handlers);
        }
    }

    @Nullable
    public JsCallbackListener getExtension() {
        return extensionFactory.create();
    }

    @Nullable
    public WebContainerHandler getHost(AppCompatActivity activity) {
        return hostFactory.create(activity);
    }

    @Nullable
    public Map<String, Class<? extends WebLifecycle.WebLifecycleBase>> getHandlers() {
        return handlers;
    }

    public interface HostFactory {
        @Nullable
        WebContainerHandler create(AppCompatActivity activity);
    }

    public interface ExtensionFactory {
        @Nullable
        JsCallbackListener create();
    }

    public static class WebBridgeRegistryBuilder {
        private ExtensionFactory extensionFactory;
        private HostFactory proxyFactory;
        private Map<String, Class<? extends WebLifecycle.WebLifecycleBase>> handlers;

        public WebBridgeRegistryBuilder setExtensionFactory(
            @NonNull ExtensionFactory extensionFactory) {
            this.extensionFactory = extensionFactory;
            return this;
        }

        public WebBridgeRegistryBuilder setHostFactory(@NonNull HostFactory factory) {
            proxyFactory = factory;
            return this;
        }

        /**
         * A null method name is ignored, and a repeated name replaces the earlier class.
         */
        public WebBridgeRegistryBuilder putHandler(String method, Class<? extends WebLifecycle.WebLifecycleBase> cls) {
            if (method != null) {
                if (handlers == null) {
                    handlers = new HashMap<>();
                }
                handlers.put(method, cls);
            }
            return this;
        }

        public WebBridgeRegistry build() {
            return new WebBridgeRegistry(this);
        }
    }
}
