/*
 * Keeps one Router per name and turns uris into routes that are opened, executed or released. A
 * Router does nothing until attach builds its RouteTable2 from the config's scheme mappings;
 * install, register, createRoute and the service queries all throw before then. Each open, get,
 * release or with... call starts a fresh RouteBuilder. The builder copies the router's context and
 * default callback, collects extras, flags, request code, fragment and an intent uri, and applies
 * them to the route from Router.createRoute. Since builders are never shared, settings from one
 * call do not carry into the next.
 */
package com.bilibili.lib.router;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.os.TraceCompat;
import android.text.TextUtils;

import app.player.Pair2;
import com.bilibili.base.ModuleBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Router {

    /**
     * Reads go through ConcurrentHashMap without locking; new entries are only added inside the
     * synchronized block in getInstance.
     */
    private final static Map<String, Router> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Must stay below INSTANCES: static fields initialise in text order, and getInstance needs the
     * map to exist already.
     */
    private final static Router GLOBAL = getInstance("__global__");

    public static Router getGlobal() {
        return GLOBAL;
    }

    /** The global router under the name the Kotlin callers use. */
    public static Router global() {
        return GLOBAL;
    }

    /** The global router, as BangumiRouter and the live/danmaku helpers call it (no name). */
    public static Router getInstance() {
        return GLOBAL;
    }

    public static Router getInstance(@Nullable String name) {
        // A null or empty name falls back to the global key, so getInstance("") returns GLOBAL.
        if (TextUtils.isEmpty(name)) {
            name = "__global__";
        }
        Router router = INSTANCES.get(name);
        if (router == null) {
            synchronized (INSTANCES) {
                // Rechecked under the lock so that two threads asking for a new name at once still
                // end up with one Router.
                router = INSTANCES.get(name);
                if (router == null) {
                    router = new Router(name);
                    INSTANCES.put(name, router);
                }
            }
        }
        return router;
    }

    @Nullable
    private Context context;
    @Nullable
    private Route.RouteCallback defaultCallback;

    private String name;
    /**
     * Null until attach; ensureAttached guards every use that needs it.
     */
    private RouteTable2 routeTable;


    /*package*/ Router(String name) {
        this.name = name;
    }

    public void attach(Application context) {
        // The default config's build fills in the activity, service and action mappings.
        attach(context, new RouterConfig.Builder().build());
    }

    public void attach(Application context, RouterConfig config) {
        // A second attach builds a new table, so modules and registrations made on the old one are
        // gone.
        if (this.context != null) {
            RouterLog.warn("Router context has been attached! Old mappings will be cleared!");
        }
        this.context = context;
        routeTable = new RouteTable2(config.getMappings());
    }

    /**
     * 安装{@link Module}中的路由。
     */
    public void install(@NonNull Module... modules) {
        // Throws before the trace section opens if attach has not run.
        ensureAttached();
        TraceCompat.beginSection("Router install modules");
        routeTable.install(modules);
        TraceCompat.endSection();
    }

    /**
     * 通过实例化{@link Module}类，安装其中的路由。
     */
    @SafeVarargs
    public final void install(@NonNull Class<? extends Module>... modules) throws RuntimeException {
        TraceCompat.beginSection("Router install module-classes");
        try {
            // Every class is instantiated before any is installed, so one failing constructor
            // leaves the table untouched. newInstance needs an accessible no-argument constructor.
            Module[] ins = new Module[modules.length];

            for (int i = 0; i < modules.length; i++) {
                try {
                    ins[i] = modules[i].newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create instance of module " + modules[i]);
                }
            }

            // The attach check happens only here, after all modules have been created.
            install(ins);
        } finally {
            // Closing the section in finally keeps the trace balanced when instantiation or
            // install throws.
            TraceCompat.endSection();
        }

    }


    /**
     * 获取所有{@link ModuleBootstrap.Stage}类型的实例。
     */
    @NonNull
    public List<Pair2<String, ? extends ModuleBootstrap.Stage>> getServiceProviders() {
        ensureAttached();
        // Only entries whose instance is a Stage are kept; the instanceof test is what makes the
        // unchecked cast below hold.
        List<Pair2<String, ? extends ModuleBootstrap>> providers = routeTable.getEntries();
        if (providers == null || providers.isEmpty()) {
            return Collections.emptyList();
        }

        List<Pair2<String, ? extends ModuleBootstrap.Stage>> result = new ArrayList<>();
        for (Pair2<String, ? extends ModuleBootstrap> provider : providers) {
            if (provider.second instanceof ModuleBootstrap.Stage) {
                result.add((Pair2<String, ? extends ModuleBootstrap.Stage>) provider);
            }
        }
        return result;
    }


    /**
     * 获取所有已声明的{@link ModuleBootstrap}实例。
     *
     * @return 所有实例。
     */
    @NonNull
    public List<Pair2<String, ? extends ModuleBootstrap>> getServices() {
        ensureAttached();
        List<Pair2<String, ? extends ModuleBootstrap>> raw = routeTable.getEntries();
        // No entries gives an immutable empty list; otherwise the result is a new list with null
        // instances dropped, so callers can change it without touching the table.
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyList();
        }
        List<Pair2<String, ? extends ModuleBootstrap>> copy = new ArrayList<>(raw.size());

        for (Pair2<String, ? extends ModuleBootstrap> entry : raw) {
            if (entry.second != null) {
                copy.add(entry);
            }
        }
        return copy;
    }

    /**
     * 动态绑定Uri字符串到Class。
     */
    public void register(String uri, Class cls) {
        // Like install, registering needs attach to have run; the string is parsed with Uri.parse
        // and bound as given.
        ensureAttached();
        Uri parsedUri = Uri.parse(uri);
        routeTable.register(parsedUri, cls);
    }


    public void register(String uri, Action<?> action) {
        ensureAttached();
        Uri parsedUri = Uri.parse(uri);
        routeTable.register(parsedUri, action);
    }

    /**
     * 打开一个Uri
     */
    public void open(String uriString) {
        // A new builder per call, so no extras, flags or request code from earlier calls apply.
        RouteBuilder.of(this).open(uriString);
    }

    /**
     * 获取一个Uri对应的实例
     */
    public <T> T get(String uriString) {
        return RouteBuilder.of(this).get(uriString);
    }

    /**
     * 是否可以打开这样的一个Uri
     */
    public boolean canOpen(String uriString) {
        return canOpen(Uri.parse(uriString));
    }

    /**
     * 是否可以打开这样的一个Uri
     */
    public boolean canOpen(Uri uri) {
        // Builds the whole route only to ask for its target. The base Route answers null, so only
        // route types that override getTarget can give true. Throws if attach has not run.
        Route route = createRoute(uri);
        if (route.getTarget() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 释放一个Uri对应的Action路由
     */
    public void release(Uri uri) {
        // Goes through a builder so the route gets the router's context; routes that are not
        // actions only log a warning.
        RouteBuilder.of(this).release(uri);
    }

    /**
     * 释放一个Uri对应的Action路由
     */
    public void release(String uriString) {
        release(Uri.parse(uriString));
    }

    /**
     * 配置启动Activity请求码
     *
     * @return RouteBuilder
     */
    public RouteBuilder withRequestCode(int requestCode) {
        // Returns a new builder, and further settings must be chained on it, since the Router
        // itself stores none of them.
        return RouteBuilder.of(this).withRequestCode(requestCode);
    }

    /**
     * 配置打开时所使用的Context
     *
     * @return RouteBuilder
     */
    public RouteBuilder withContext(Context context) {
        return RouteBuilder.of(this).withContext(context);
    }

    /**
     * 配置启动Activity所用的Fragment
     *
     * @return RouteBuilder
     */
    public RouteBuilder withFragment(Fragment fragment) {
        return RouteBuilder.of(this).withFragment(fragment);
    }

    /**
     * 以具有语义化的方式，向下一个路由转移数据
     *
     * @return RouteBuilder
     */
    public RouteBuilder withExtras(Bundle extras) {
        return RouteBuilder.of(this).withExtras(extras);
    }

    /**
     * 以具有语义化的方式，向下一个路由转移数据
     *
     * @return RouteBuilder
     */
    public RouteBuilder withExtra(@NonNull String key, int val) {
        return RouteBuilder.of(this).withExtra(key, val);
    }

    /**
     * 以具有语义化的方式，向下一个路由转移数据
     *
     * @return RouteBuilder
     */
    public RouteBuilder withExtra(@NonNull String key, long val) {
        return RouteBuilder.of(this).withExtra(key, val);
    }

    /**
     * 以具有语义化的方式，向下一个路由转移数据
     *
     * @return RouteBuilder
     */
    public RouteBuilder withExtra(@NonNull String key, String val) {
        return RouteBuilder.of(this).withExtra(key, val);
    }

    /**
     * 以具有语义化的方式，向下一个路由转移数据
     *
     * @return RouteBuilder
     */
    public <T extends Parcelable> RouteBuilder withExtra(@NonNull String key, T val) {
        return RouteBuilder.of(this).withExtra(key, val);
    }


    public RouteBuilder withUri(Uri uri) {
        return RouteBuilder.of(this).withUri(uri);
    }

    // The same builder calls under the shorter names that callers use.
    public RouteBuilder with(Context context) {
        return withContext(context);
    }

    public RouteBuilder with(Bundle extras) {
        return withExtras(extras);
    }

    public RouteBuilder with(@NonNull String key, String val) {
        return withExtra(key, val);
    }

    public RouteBuilder forResult(int requestCode) {
        return withRequestCode(requestCode);
    }

    public <T> T call(String uriString) {
        // The same as get: the route is executed and its result is returned.
        return get(uriString);
    }

    public <T> T execute(String uriString) {
        return get(uriString);
    }


    @NonNull
    public Route createRoute(Uri uri) {
        ensureAttached();
        try {
            TraceCompat.beginSection("Router get route");
            @NonNull Route route = routeTable.route(uri);
            // The route gets the router's context here; a RouteBuilder then replaces it with its
            // own.
            route.setContext(context);
            return route;
        } finally {
            // Ending the section in finally keeps the trace balanced when the lookup throws.
            TraceCompat.endSection();
        }
    }

    @NonNull
    public Route createRoute(String uri) {
        return createRoute(Uri.parse(uri));
    }

    @Override
    public String toString() {
        return "router:{" + name + ", mapping:" + routeTable + "}";
    }

    private void ensureAttached() {
        if (routeTable == null) {
            // Fails early with a hint, rather than as a bare null access deeper in the table.
            throw new NullPointerException("Call attach(...) first!");
        }
    }

    public static class RouteBuilder {

        /**
         * Intent data for activity routes; when null, the uri being opened is used instead.
         */
        Uri uri;

        Bundle extras;

        Context context;

        Fragment fragment;

        /**
         * Accumulated by OR in withFlags.
         */
        int flags;

        /**
         * -1 means unset, and createRoute then leaves the route's request code alone.
         */
        int requestCode = -1;

        Route.RouteCallback routeCallback;

        final Router router;

        /**
         * Applied only to ActionRequest routes; other route types get a warning.
         */
        Action.ActionCallback<?> resultCallback;


        public static RouteBuilder of(Router router) {
            return new RouteBuilder(router);
        }

        private RouteBuilder(Router router) {
            this.router = router;
            // Starts from the router's context, which is null before attach, and from its default
            // callback; withContext replaces the context.
            this.context = router.context;
            this.routeCallback = router.defaultCallback;
        }


        /**
         * 配置启动Activity请求码
         *
         * @return RouteBuilder
         */
        public RouteBuilder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 配置打开时所使用的Context
         *
         * @return RouteBuilder
         */
        public RouteBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 配置启动Activity所用的Fragment
         *
         * @return RouteBuilder
         */
        public RouteBuilder withFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtras(Bundle extras) {
            // Created on first use, so a builder with no extras leaves the route's own extras as
            // they are.
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putAll(extras);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public <T extends Parcelable> RouteBuilder withExtra(@NonNull String key, T val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putParcelable(key, val);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtra(@NonNull String key, int val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putInt(key, val);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtra(@NonNull String key, long val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putLong(key, val);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtra(@NonNull String key, String val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putString(key, val);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtra(@NonNull String key, boolean val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putBoolean(key, val);
            return this;
        }

        /**
         * 以具有语义化的方式，向下一个路由转移数据
         *
         * @return RouteBuilder
         */
        public RouteBuilder withExtra(@NonNull String key, Bundle val) {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            this.extras.putBundle(key, val);
            return this;
        }

        public RouteBuilder withUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        // Callers use these names for the calls above and below: the with(...) forms,
        // canOpen(uri) for the uri handed to the opened screen, forResult for the request code,
        // getInstance, call, instance and execute for get, send and launch for open.
        public RouteBuilder with(Context context) {
            return withContext(context);
        }

        public RouteBuilder with(Bundle extras) {
            return withExtras(extras);
        }

        public RouteBuilder with(@NonNull String key, String val) {
            return withExtra(key, val);
        }

        public RouteBuilder withBundle(Bundle extras) {
            return withExtras(extras);
        }

        public RouteBuilder canOpen(Uri uri) {
            return withUri(uri);
        }

        public RouteBuilder forResult(int requestCode) {
            return withRequestCode(requestCode);
        }

        public <T> T getInstance(String uri) {
            return get(uri);
        }

        public <T> T call(String uri) {
            return get(uri);
        }

        public <T> T instance(String uri) {
            return get(uri);
        }

        public <T> T execute(String uri) {
            return get(uri);
        }

        public void send(String uri) {
            open(uri);
        }

        public void launch(String uri) {
            open(uri);
        }

        public RouteBuilder withFlags(int flags) {
            // Flags only add up: withFlags(0x1) then withFlags(0x4) leaves 0x5, and there is no
            // way to clear one.
            this.flags |= flags;
            return this;
        }

        /**
         * 打开一个Uri
         */
        public Object open(String uri) {
            return open(Uri.parse(uri));
        }

        public Object open(Uri uri) {
            // The section is ended in finally, so an exception from route creation or running
            // leaves the trace balanced.
            TraceCompat.beginSection("Router open");
            try {
                Route route = createRoute(uri);
                if (route instanceof ActionRequest) {
                    // An action's result goes back to the caller; other routes run and give none.
                    return route.execute();
                }
                route.run();
                return null;
            } finally {
                TraceCompat.endSection();
            }
        }

        /**
         * 获取一个Uri对应的实例
         */
        public <T> T get(String uri) {
            return get(Uri.parse(uri));
        }

        /**
         * 获取一个Uri对应的实例
         */
        public <T> T get(Uri uri) {
            // Always executes and returns the result, whatever the route type, unlike open, which
            // returns a result only for action routes.
            Route route = createRoute(uri);
            return route.execute();
        }

        @NonNull
        public Route createRoute(String uri) {
            return createRoute(Uri.parse(uri));
        }

        @NonNull
        public Route createRoute(Uri uri) {
            // Needs the router to be attached. The router's context set there is replaced by this
            // builder's, which starts as the same value unless withContext changed it.
            Route route = router.createRoute(uri);
            route.setContext(context);

            // Skipped when null so that a route keeps its own callback.
            if (routeCallback != null) {
                route.setCallback(routeCallback);
            }

            if (extras != null) {
                // Added after the route is built, so builder extras replace values the route
                // already holds under the same key, such as those parsed from its query.
                route.addExtras(extras);
            }

            if (requestCode != -1) {
                // Request code, fragment and result callback apply only to the route types that
                // take them; for other routes each one is dropped with a warning.
                if (route instanceof ActivityRequest) {
                    ((ActivityRequest) route).setRequestCode(requestCode);
                } else {
                    RouterLog.warn("Only ActivityRoute support open request code. Did you use the wrong api?");
                }
            }

            if (fragment != null) {
                if (route instanceof ActivityRequest) {
                    ((ActivityRequest) route).setFragment(fragment);
                } else {
                    RouterLog.warn("Only ActivityRoute support open with Fragment. Did you use the wrong api?");
                }
            }

            if (resultCallback != null) {
                if (route instanceof ActionRequest) {
                    ((ActionRequest) route).setCallback(resultCallback);
                } else {
                    RouterLog.warn("Only ActionRoute support open with Callback. Did you use the wrong api?");
                }
            }

            // Activity routes always receive the flags (0 if none were set) and, as intent data,
            // the uri given to withUri, else the uri passed to this call.
            if (route instanceof ActivityRequest) {
                ((ActivityRequest) route).addFlags(flags);
                ((ActivityRequest) route).setUri(this.uri != null ? this.uri : uri);
            }

            return route;
        }

        /**
         * 释放一个Uri对应的Action路由
         */
        public void release(Uri uri) {
            // Uses the router's route directly, so this builder's extras, callbacks and flags are
            // not applied.
            Route route = router.createRoute(uri);
            route.setContext(context);

            if (route instanceof ActionRequest) {
                route.release();
            } else {
                RouterLog.warn("Only ActionRoute support release. Did you use the wrong api?");
            }
        }


    }
}
