package com.bilibili.lib.router;

import android.net.Uri;
import android.support.annotation.NonNull;

import app.player.Pair2;

import com.bilibili.base.ModuleBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The route table of one Router: a RouteMapping a scheme, the modules installed into them, and
 * the bootstraps that the modules bring. A scheme that the config has no mapping for (bilibili,
 * http, https...) gets one on first use, opening activities and running actions, with every
 * module installed so far.
 */
final class RouteTable2 {
    private final Map<String, RouteMapping> mappings;
    private final List<Module> modules = new ArrayList<>();

    RouteTable2(@NonNull Map<String, RouteMapping> mappings) {
        this.mappings = new HashMap<>(mappings);
    }

    /** Installs the modules into every mapping; a module installed before is skipped. */
    synchronized void install(Module... installing) {
        List<Module> fresh = new ArrayList<>(installing.length);
        for (Module module : installing) {
            if (module != null && !modules.contains(module) && !fresh.contains(module)) {
                fresh.add(module);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        Module[] array = fresh.toArray(new Module[0]);
        for (RouteMapping mapping : mappings.values()) {
            mapping.install(array);
        }
        modules.addAll(fresh);
    }

    /** Each installed module's name with its bootstrap (a legacy handler as its stage), in install order. */
    synchronized List<Pair2<String, ? extends ModuleBootstrap>> getEntries() {
        if (modules.isEmpty()) {
            return Collections.emptyList();
        }
        List<Pair2<String, ? extends ModuleBootstrap>> entries = new ArrayList<>(modules.size());
        for (Module module : modules) {
            ModuleBootstrap bootstrap = module.bootstrap;
            if (bootstrap instanceof LegacyRouteHandler.LegacyContextHandler) {
                bootstrap = ((LegacyRouteHandler.LegacyContextHandler) bootstrap).toCallback();
            }
            entries.add(new Pair2<>(module.name, bootstrap));
        }
        return entries;
    }

    void register(Uri uri, Object target) {
        mappingOf(uri).dispatch(uri, target);
    }

    @NonNull
    Route route(Uri uri) {
        return mappingOf(uri).route(uri);
    }

    private synchronized RouteMapping mappingOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            throw new IllegalArgumentException("Uri without scheme: " + uri);
        }
        scheme = scheme.toLowerCase(Locale.US);
        RouteMapping mapping = mappings.get(scheme);
        if (mapping == null) {
            mapping = new DefaultRouteMapping(scheme, new ActivityFactory(RouteFactory.ACTION_FACTORY));
            if (!modules.isEmpty()) {
                mapping.install(modules.toArray(new Module[0]));
            }
            mappings.put(scheme, mapping);
        }
        return mapping;
    }

    @Override
    public String toString() {
        return mappings.values().toString();
    }
}
