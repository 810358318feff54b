/*
 * Maps uris of one scheme to targets and builds Routes for them through a RouteFactory. route
 * first asks the RouteTable built by install, then the entries added by dispatch, keyed by the int
 * the scheme path matcher gives a uri; when neither yields a target the factory supplies its
 * fallback route. The public methods that read or change this state are synchronized on the
 * mapping.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.util.SparseArray;

public class DefaultRouteMapping implements RouteMapping {

    static class RouteEntry {
        final Object target;
        final Uri uri;

        RouteEntry(Uri uri, Object target) {
            this.target = target;
            this.uri = uri;
        }
    }

    final String scheme;
    final PathMatchers.PathMatcher pathMatcher;
    /**
     * Keyed by path matcher ids: dispatch gets the key from registerKey, while route and release
     * look it up with lookupKey.
     */
    final SparseArray<RouteEntry> entries;
    final RouteFactory factory;

    /**
     * Null until install is first called; each install passes the current table in when building
     * the next one.
     */
    RouteTable routeTable;

    public DefaultRouteMapping(String scheme, RouteFactory factory) {
        this.scheme = scheme;
        this.pathMatcher = new PathMatchers.SchemePathMatcher(scheme);
        this.entries = new SparseArray<>(4);
        this.factory = factory;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public synchronized Route route(Uri uri) {
        if (routeTable != null) {
            if (routeTable instanceof RouteTable.UriRouter) {
                RouteTable.UriRouter uriRouter = RouteTable.UriRouter.class.cast(routeTable);
                RouteEntry entry = uriRouter.resolve(uri);
                if (entry != null) {
                    // A resolved entry whose target the factory does not take is logged, and route
                    // then falls through to the dispatched entries.
                    if (canRoute(uri, entry.target)) {
                        return factory.createRoute(uri, entry.target)
                                .setOriginalUri(entry.uri)
                                .setMapping(this);
                    } else {
                        RouterLog.logWarning("Mapping not supported, scheme = " + scheme + ", target = " + entry.target);
                    }
                }
            } else {
                throw new IllegalStateException("The current RouteTable is supposed to be a RouteTableWrapper.");
            }
        }

        final int id = pathMatcher.lookupKey(uri);
        final RouteEntry entry = entries.get(id);
        return entry != null && canRoute(uri, entry.target) ? factory.createRoute(uri, entry.target)
                .setOriginalUri(entry.uri)
                .setMapping(this)
                : factory.createRoute(uri);
    }

    @Override
    public synchronized void dispatch(Uri uri, Object value) {
        if (uri == null) {
            throw new NullPointerException("Uri key cannot be null!");
        }
        if (!canRoute(uri, value)) {
            throw new IllegalArgumentException("Mapping not supported, scheme = " + scheme + ", class = " + value.getClass());
        }
        // A second dispatch for the same key replaces the first entry after a warning instead of
        // failing.
        final int key = pathMatcher.registerKey(uri);
        if (entries.indexOfKey(key) >= 0) {
            RouterLog.warn("Replace old route, uri = " + uri);
        }
        entries.put(key, new RouteEntry(uri, value));
    }

    /**
     * Removes the mapping of the given uri.
     *
     * @param uri that needs to be removed from router.
     */
    @Override
    public synchronized void release(Uri uri) {
        final int key = pathMatcher.lookupKey(uri);
        final RouteEntry entry = entries.get(key);
        if (entry != null) {
            entries.remove(key);
        }
    }

    @Override
    public synchronized void install(Module... modules) {
        routeTable = RouteTable.MappingList.create(scheme, modules, routeTable);
    }

    @Override
    public boolean canRoute(Uri uri, Object target) {
        // Compares schemes ignoring case, so a scheme written in capitals still matches; a uri
        // with no scheme gives false.
        return scheme.equalsIgnoreCase(uri.getScheme()) && factory.accepts(target);
    }

    @Override
    public String toString() {
        return "DefaultRouteMapping{" + "Scheme='" + scheme + '\'' + ", Factory=" + factory + '}';
    }
}
