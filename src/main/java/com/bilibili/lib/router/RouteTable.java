/*
 * Defines a uri-to-class lookup table and MappingList, a composite that keeps several tables in
 * insertion order. create() builds or reuses a MappingList for one scheme and merges each module's
 * table into it. merge() first offers the new table to existing valid tables whose superclass
 * fits, and appends it only when none absorbs it. Lookups walk the list in order: targetFor
 * returns the first class found, while resolve prefers a matching entry and otherwise keeps the
 * one with the longest bound uri.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.TraceCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface RouteTable {

    boolean isValid();

    boolean merge(@NonNull RouteTable other);

    Class<?> targetFor(Uri uri);

    interface UriRouter extends RouteTable {
        DefaultRouteMapping.RouteEntry resolve(Uri uri);
    }

    final class MappingList implements UriRouter {
        final List<RouteTable> mappings = new ArrayList<>(8);

        boolean isEmpty() {
            return this.mappings.isEmpty();
        }

        public Class<?> targetFor(Uri uri) {
            // Asks each table in insertion order; returns null when none answers or the list is
            // empty.
            Iterator iterator = this.mappings.iterator();

            Class clazz;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                RouteTable mapping = (RouteTable) iterator.next();
                clazz = mapping.targetFor(uri);
            } while (clazz == null);

            return clazz;
        }

        public boolean isValid() {
            return true;
        }

        public boolean merge(@NonNull RouteTable other) {
            // The first table is added without any checks.
            if (mappings.isEmpty()) {
                mappings.add(other);
                return true;
            }

            boolean merged = false;
            Iterator iterator = mappings.iterator();
            while (iterator.hasNext()) {
                RouteTable m = (RouteTable) iterator.next();
                if (m.isValid()) {
                    Class<?> entryCls = other.getClass().getSuperclass();
                    Class<?> mCls = m.getClass().getSuperclass();
                    // A table is offered only to valid tables whose superclass is the same as, or
                    // a subclass of, the new table's superclass. The first one that merges it ends
                    // the search, and the result is true in every case.
                    if (entryCls == null || mCls == null || !entryCls.isAssignableFrom(mCls)) {
                        continue;
                    }

                    merged = m.merge(other);
                    if (merged) {
                        break;
                    }
                }
            }

            if (!merged) {
                mappings.add(other);
            }

            return true;
        }

        public static RouteTable create(String scheme, Module[] modules, @Nullable RouteTable mapping) {
            // With no modules, the given table comes back unchanged, null included.
            if (modules != null && modules.length != 0) {
                MappingList wrapper;
                // An existing MappingList is filled in place rather than copied.
                if (mapping instanceof MappingList) {
                    wrapper = (MappingList) mapping;
                } else {
                    wrapper = new MappingList();
                    if (mapping != null) {
                        wrapper.merge(mapping);
                    }
                }

                Module[] moduleArray = modules;
                int length = modules.length;

                for (int index = 0; index < length; ++index) {
                    Module module = moduleArray[index];
                    if (module != null) {
                        TraceCompat.beginSection(scheme + "-mapping inject " + module.name);
                        RouteTable mapping1 = module.tableOf(scheme);
                        if (mapping1 != null) {
                            wrapper.merge(mapping1);
                        }
                        TraceCompat.endSection();
                    }
                }

                // Null when neither the given table nor any module contributed a table.
                return wrapper.isEmpty() ? null : wrapper;
            } else {
                return mapping;
            }
        }

        /**
         * A UriRouter child whose entry matches the uri ends the search; non-matching entries are
         * kept, the one with the longest bound uri winning. A plain table that knows the uri
         * returns a fresh entry bound to the requested uri at once, even if a partial entry was
         * seen before it.
         */
        public DefaultRouteMapping.RouteEntry resolve(Uri uri) {
            DefaultRouteMapping.RouteEntry findEntry = null;
            for (RouteTable m : this.mappings) {
                DefaultRouteMapping.RouteEntry entry;
                if (m instanceof UriRouter) {
                    entry = ((UriRouter) m).resolve(uri);
                    if (entry != null) {
                        if (matchUri(uri, entry.uri)) {
                            return entry;
                        }

                        if (findEntry == null || findEntry.uri.toString().length() < entry.uri.toString().length()) {
                            findEntry = entry;
                        }
                    }
                } else {
                    Class<?> clz = m.targetFor(uri);
                    if (clz != null) {
                        return new DefaultRouteMapping.RouteEntry(uri, clz);
                    }
                }
            }

            return findEntry;
        }

        private boolean matchUri(Uri requestedUri, Uri boundUri) {
            if (boundUri.toString().contains("/:")) {
                return true;
            } else {
                String requestedStr = requestedUri.toString();
                if (!requestedStr.endsWith("/")) {
                    requestedStr = requestedUri.toString() + "/";
                }

                String boundStr = boundUri.toString();
                if (!boundStr.endsWith("/")) {
                    boundStr = boundUri.toString() + "/";
                }

                return requestedStr.equalsIgnoreCase(boundStr);
            }
        }
    }
}
