/*
 * Defines the router module base class and the route tables that map a URI to a target class. A
 * table fills its `targets` array (and, for URI tables, a `paths` array) lazily in `initRoutes`.
 * It also builds a tree of `Matcher` nodes whose leaf indexes point into those arrays, and
 * `matchIndex` walks that tree with the URI authority followed by its path segments. Two tables
 * can be merged: the other table's matcher indexes are shifted by this table's target count and
 * its arrays are appended, so the indexes stay aligned. `UriRouteTable` then checks the stored
 * path pattern before it returns a `RouteEntry`.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.bilibili.base.BaseModule;
import com.bilibili.base.ModuleBootstrap;
import com.bilibili.commons.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Router Module
 */
public abstract class Module extends BaseModule {

    /**
     * Package and class-name prefix that `findClass` joins with the capitalized module name.
     */
    static final String PACKAGE_NAME = "com.bilibili.lib.router";
    static final String CLASS_NAME_PREFIX = "Module";
    /**
     * Version value meaning "no version"; `toAuthority` leaves it out of the authority.
     */
    static final int DEFAULT_VERSION = -1;

    protected Module(@NonNull String name, int version, @Nullable ModuleBootstrap bootstrap) {
        super(name, version, bootstrap);
    }

    /**
     * Sits alongside the bootstrap constructor, so a bare null argument fits both constructors and
     * callers must cast it, as `ModuleAccountUi` does.
     */
    @Deprecated
    protected Module(@NonNull String name, int version, @Nullable LegacyRouteHandler handler) {
        super(name, version, handler);
    }

    /**
     * Builds the URI authority for this module: the name alone for `DEFAULT_VERSION`, otherwise
     * the name and version joined by a colon. For example, "accountUi" with version 2 gives
     * "accountUi:2".
     */
    final public String toAuthority() {
        if (version == DEFAULT_VERSION) {
            return name;
        }
        return name + ":" + version;
    }

    /**
     * Two modules are equal only if they have the same runtime class and share both name and
     * version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Module module = (Module) o;

        return version == module.version && name.equals(module.name);

    }

    /**
     * Returns the route table registered under the given key, or null when the module has none for
     * it.
     */
    @Nullable
    abstract protected RouteTable tableOf(String host);

    /**
     * Resolves a module class by naming convention, so "accountUi" becomes
     * `com.bilibili.lib.router.ModuleAccountUi`. Any failure is rethrown wrapped in a
     * `RuntimeException`, including a missing class and a class that does not extend `Module`.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static Class<? extends Module> findClass(@NonNull String name) {
        final String className = PACKAGE_NAME + '.' + CLASS_NAME_PREFIX + capitalize(name);
        try {
            final Class cls = Class.forName(className);
            if (Module.class.isAssignableFrom(cls)) {
                return cls;
            }
            throw new IllegalStateException(className + " should extends Module.");
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Deprecated
    static Module[] findImplements(String... deps) {
        return new Module[0];
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives an empty string.
     */
    private static String capitalize(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        final StringBuilder cap = new StringBuilder(name);
        cap.setCharAt(0, Character.toUpperCase(cap.charAt(0)));
        return cap.toString();
    }

    /**
     * Route Table
     */
    static abstract class BaseRouteTable implements RouteTable {

        /**
         * Only URIs with exactly this scheme are matched; any other URI gives -1 before any route
         * is loaded.
         */
        final String scheme;
        /**
         * Root of the matching tree. Its own segment stays null and its index stays -1, and its
         * children form the first level, which is compared with the URI authority.
         */
        final Matcher matcher;
        /**
         * Target classes indexed by matcher leaf index; null until `initRoutes` runs.
         */
        protected Class[] targets;

        protected BaseRouteTable(@NonNull String scheme) {
            this.scheme = scheme;
            matcher = new Matcher(-1);
        }

        /**
         * Returns null when nothing matches, otherwise the class at the matched index.
         */
        @Override
        public final Class<?> targetFor(Uri uri) {
            final int ret = matchIndex(uri);
            return ret == -1 ? null : targets[ret];
        }

        /**
         * Routes load on the first call whose scheme matches. The load runs under a lock with a
         * second null check, so `initRoutes` runs once even when threads race.
         */
        protected int matchIndex(Uri uri) {
            if (uri == null || !scheme.equals(uri.getScheme())) {
                return -1;
            }
            if (targets == null) {
                synchronized (this) {
                    if (targets == null) {
                        initRoutes();
                    }
                }
            }
            // An empty table returns -1 without walking the tree. Matching is strict, so a URI
            // with extra trailing segments still resolves to the deepest node reached.
            return targets.length == 0 ? -1 : matcher.match(uri, true);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        /**
         * Only another `BaseRouteTable` can be merged; false tells the caller that nothing was
         * changed.
         */
        @Override
        public boolean merge(RouteTable routeTable) {
            if (routeTable instanceof BaseRouteTable) {
                mergeTable((BaseRouteTable) routeTable);
                return true;
            }
            return false;
        }

        /**
         * Appends the other table after this one. Both sides are loaded first, because
         * `initRoutes` replaces the matcher children and would throw away merged nodes if it ran
         * later. The other matcher's indexes are shifted by `len1`: with 2 routes here and 3
         * there, its index 1 becomes 3 and `targets` becomes [a0, a1, b0, b1, b2].
         */
        private void mergeTable(BaseRouteTable table) {
            if (targets == null) {
                initRoutes();
            }
            if (table.targets == null) {
                table.initRoutes();
            }
            final int len1 = targets.length;
            final int len2 = table.targets.length;
            try {
                // A node that holds an index in both tables is a duplicated route. The codes index
                // this table's targets and the other table's unshifted targets, and are used to
                // name both classes.
                matcher.merge(table.matcher, len1);
            } catch (Matcher.MergeConflictException e) {
                throw new RuntimeException("Duplicated route definition! Check class "
                        + (targets[e.code1].getName()) + " and " + (table.targets[e.code2].getName()));
            }
            // With no routes here, the other table's array is reused as it is rather than copied.
            if (len1 == 0) {
                targets = table.targets;
            } else if (len2 != 0) {
                final Class[] newArray = new Class[len1 + len2];
                System.arraycopy(targets, 0, newArray, 0, len1);
                System.arraycopy(table.targets, 0, newArray, len1, len2);
                targets = newArray;
            }
        }

        /**
         * The default loads no routes; subclasses fill `targets` and the matcher children here.
         */
        protected void initRoutes() {
            targets = new Class[0];
        }

        /**
         * One node of the route tree. Kind 0 matches its segment literally, kind 1 matches any
         * numeric segment and kind 2 matches any segment. `index` is the target slot for a URI
         * that ends at this node, or -1.
         */
        static class Matcher {
            int index;
            int kind = -1;
            String segment = null;
            /**
             * Null on nodes made with the one-argument constructor; `Matcher.of` gives an empty
             * list instead.
             */
            List<Matcher> children = null;

            Matcher(int index) {
                this.index = index;
            }

            private Matcher(int index, int kind, String segment, Matcher... children) {
                this.kind = kind;
                this.segment = segment;
                this.index = index;
                this.children = children.length == 0 ? Collections.<Matcher>emptyList() : Arrays.asList(children);
            }

            static Matcher of(int index, int kind, String segment, Matcher... children) {
                return new Matcher(index, kind, segment, children);
            }

            final int match(Uri u, boolean useStrictMatch) {
                final Matcher root = this;

                // A tree with no routes matches nothing, not even the root.
                if (children == null || children.isEmpty()) {
                    return -1;
                }

                Matcher matcher = root;
                final String rootSegment = u.getAuthority();
                final List<String> segments = u.getPathSegments();
                final int size = segments.size();
                // A URI with neither an authority nor a path maps to the root's own index.
                if (size == 0 && rootSegment == null) {
                    return matcher.index;
                }
                for (int j = -1; j < size; j++) {
                    final String segment = j < 0 ? rootSegment : segments.get(j);
                    // A node whose children list is null ends the walk early and its own index is
                    // returned.
                    if (matcher.children == null) {
                        break;
                    }
                    final List<Matcher> pending = new ArrayList<>(matcher.children.size());
                    Matcher childMatcher = null;

                    // literal segments (kind 0) are tried first, the other kinds in a second pass
                    for (Matcher child : matcher.children) {
                        if (child.kind != 0) {
                            pending.add(child);
                            continue;
                        }
                        if (child.segment.equals(segment)) {
                            childMatcher = child;
                            break;
                        }
                    }
                    if (childMatcher == null) {
                        boolean stringChecked = false;
                        boolean stringMatched = false;
                        for (Matcher child : pending) {
                            if (child.kind == 1) {
                                // `isNumeric` is evaluated at most once per segment, and only when
                                // a kind 1 child is met.
                                if (!stringChecked) {
                                    stringChecked = true;
                                    stringMatched = StringUtils.isNumeric(segment);
                                }
                                if (!stringMatched) {
                                    continue;
                                }
                            } else if (child.kind != 2) {
                                continue;
                            }

                            childMatcher = child;
                            break;
                        }
                    }
                    // When no child fits, strict matching keeps the deepest node reached, which
                    // gives -1 if that node carries no route.
                    if (childMatcher == null) {
                        return useStrictMatch ? matcher.index : -1;
                    }
                    matcher = childMatcher;
                }

                return matcher.index;
            }

            /**
             * Merges only when both roots carry the same segment, which holds for two table roots
             * since both segments are null.
             */
            final void merge(Matcher matcher, int offset) throws MergeConflictException {
                if ((this.segment == null && matcher.segment == null) || TextUtils.equals(this.segment, matcher.segment)) {
                    mergeInto(matcher, offset);
                }
            }

            @NonNull
            @Override
            public String toString() {
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Matcher {");
                stringBuilder.append(index);
                stringBuilder.append(", ").append(kind);
                stringBuilder.append(", \"").append(segment);
                stringBuilder.append("/");
                if (children != null) {
                    for (Matcher child : children) {
                        stringBuilder.append(child.segment).append('/');
                    }
                }
                stringBuilder.append('"').append('}');
                return stringBuilder.toString();
            }

            /**
             * Combines the other matcher into this node in place. Children are keyed by segment
             * only, so same-named children are merged recursively, while new ones are copied with
             * their indexes shifted. The rebuilt children list follows `HashMap` order, so pattern
             * children may be tried in a different order than before.
             */
            private void mergeInto(Matcher matcher, int offset) throws MergeConflictException {
                if (index != -1 && matcher.index != -1) {
                    throw new MergeConflictException(index, matcher.index);
                }
                // Keeps this index unless the other node carries one, which is then shifted into
                // the combined `targets` array.
                index = (matcher.index == -1) ? index : (matcher.index + offset);
                if (matcher.children == null || matcher.children.isEmpty()) {
                    return;
                }
                final int size1 = children == null ? 0 : children.size();
                final int size2 = matcher.children.size();
                final Map<String, Matcher> result = new HashMap<>(size1 + size2);
                for (int i = 0; i < size1; i++) {
                    final Matcher child = children.get(i);
                    result.put(child.segment, child);
                }
                for (int i = 0; i < size2; i++) {
                    final Matcher child = matcher.children.get(i);
                    if (result.containsKey(child.segment)) {
                        final Matcher childMatcher = result.get(child.segment);
                        if (childMatcher != null) {
                            childMatcher.mergeInto(child, offset);
                        }
                    } else {
                        result.put(child.segment, copyWithOffset(child, offset));
                    }
                }
                children = new ArrayList<>(result.values());
            }

            @VisibleForTesting
            static Matcher copyWithOffset(Matcher base, int offset) {
                if (offset == 0) {
                    return base;
                }
                final int count = base.children.size();
                final List<Matcher> children = count == 0 ? Collections.<Matcher>emptyList() : new ArrayList<Matcher>(count);
                for (int i = 0; i < count; i++) {
                    children.add(copyWithOffset(base.children.get(i), offset));
                }
                final Matcher matcher = new Matcher(-1);
                if (base.index != -1) {
                    matcher.index = base.index + offset;
                }
                matcher.kind = base.kind;
                matcher.segment = base.segment;
                matcher.children = children;
                return matcher;
            }

            /**
             * Carries the two clashing indexes so the caller can name both target classes.
             */
            static class MergeConflictException extends Exception {
                final int code1;
                final int code2;

                public MergeConflictException(int code1, int code2) {
                    this.code1 = code1;
                    this.code2 = code2;
                }
            }
        }
    }

    /**
     * Adds a `paths` array, parallel to `targets`, that holds each route's declared pattern so
     * `resolve` can return it.
     */
    static abstract class UriRouteTable extends BaseRouteTable implements RouteTable.UriRouter {

        protected String[] paths;

        /**
         * The scheme followed by "://", which is put in front of stored paths that lack it.
         */
        private final String schemePrefix;

        protected UriRouteTable(@NonNull String scheme) {
            super(scheme);
            schemePrefix = scheme + "://";
        }

        @Override
        @Nullable
        final public DefaultRouteMapping.RouteEntry resolve(Uri uri) {
            final int ret = matchIndex(uri);
            if (ret == -1) {
                return null;
            }
            String originPath = paths[ret];
            if (originPath == null) {
                return new DefaultRouteMapping.RouteEntry(uri, targets[ret]);
            }
            if (!originPath.startsWith(schemePrefix)) {
                originPath = schemePrefix + originPath;
            }
            if (matchesPattern(originPath, uri.toString())) {
                final DefaultRouteMapping.RouteEntry entry = new DefaultRouteMapping.RouteEntry(Uri.parse(originPath), targets[ret]);
                return entry;
            }
            return null;
        }

        /**
         * After the targets are merged, the paths are appended. A merged table without paths
         * leaves `paths` short, so it is padded with nulls to keep both arrays the same length;
         * any remaining mismatch throws.
         */
        @Override
        public boolean merge(RouteTable routeTable) {
            if (!super.merge(routeTable)) {
                return false;
            }
            if (routeTable instanceof UriRouteTable) {
                mergePaths((UriRouteTable) routeTable);
            }
            if (paths.length < targets.length) {
                final String[] newList = new String[targets.length];
                System.arraycopy(paths, 0, newList, 0, paths.length);
                paths = newList;
            }
            if (paths.length != targets.length) {
                throw new IllegalArgumentException("Upgrade your router for " + routeTable.getClass());
            }
            return true;
        }

        /**
         * Same append rule as for `targets`: an empty side takes the other array as it is,
         * otherwise both are concatenated in the same order so indexes stay aligned.
         */
        private void mergePaths(UriRouteTable table) {
            if (paths == null) {
                initRoutes();
            }
            if (table.paths == null) {
                table.initRoutes();
            }
            final int len1 = paths.length;
            final int len2 = table.paths.length;
            if (len1 == 0) {
                paths = table.paths;
            } else if (len2 != 0) {
                final String[] newArray = new String[len1 + len2];
                System.arraycopy(paths, 0, newArray, 0, len1);
                System.arraycopy(table.paths, 0, newArray, len1, len2);
                paths = newArray;
            }
        }

        /**
         * Keeps `paths` in step with the empty `targets` set by the base version.
         */
        @Override
        protected void initRoutes() {
            super.initRoutes();
            paths = new String[0];
        }

        static boolean matchesPattern(String pattern, String path) {
            if (pattern.contains("/:")) {
                int end = path.indexOf('?');
                if (end > 0) {
                    path = path.substring(0, end);
                }
                if (path.charAt(path.length() - 1) == '/') {
                    path = path.substring(0, path.length() - 1);
                }
                if (pattern.charAt(pattern.length() - 1) == '/') {
                    pattern = pattern.substring(0, pattern.length() - 1);
                }
                final String[] pe1 = path.split("/");
                final String[] pe2 = pattern.split("/");
                return pe1.length == pe2.length;
            }
            return true;
        }
    }
}
