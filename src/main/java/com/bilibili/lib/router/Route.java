/*
 * Holds one routing request: the uri it was resolved for, an extras bundle filled from that uri,
 * and an optional context, callback and mapping. The constructor records the uri and its typed
 * query values. setOriginalUri then adds the pattern uri and the values that uri holds at the
 * pattern's :name segments. Subclasses supply execute(), which run() and commit() both reach and
 * whose result they drop. getTarget() and release() are hooks: the first returns null here, the
 * second hands the uri back to the mapping set through setMapping.
 */
package com.bilibili.lib.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Set;

public abstract class Route {

    /**
     * A callback whose onOpen does nothing, for callers that need a non-null callback.
     */
    public static final RouteCallback EMPTY_CALLBACK = new RouteCallback() {
        @Override
        public void onOpen(Context context, Uri actual, Bundle extras) {
            // empty
        }
    };

    @NonNull
    protected final Uri uri;

    @Nullable
    protected Uri originalUri;

    /**
     * This class never replaces this bundle. The constructor, setOriginalUri and addExtras all
     * write into it, and getExtras returns the same object, so changes a caller makes to it reach
     * the route.
     */
    @NonNull
    protected Bundle extras = new Bundle();

    @Nullable
    protected Context context;

    @Nullable
    protected RouteCallback callback;

    @Nullable
    protected RouteMapping mapping;


    public Route(@NonNull Uri uri) {
        this.uri = uri;
        // Stored before the query values, so a query parameter named route_uri_actual overwrites
        // this entry.
        extras.putString("route_uri_actual", uri.toString());
        Bundle queryParams = parseQueryParams(uri);
        if (queryParams != null && !queryParams.isEmpty()) {
            extras.putAll(queryParams);
        }
    }

    public void run() {
        execute();
    }

    public void commit() {
        run();
    }

    /**
     * Router.canOpen counts a route as openable only when this returns non-null, so a subclass
     * must override it to be reported as openable.
     */
    public Object getTarget() {
        return null;
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }

    public Route setMapping(RouteMapping mapping) {
        this.mapping = mapping;
        return this;
    }

    public Route setOriginalUri(Uri originalUri) {
        this.originalUri = originalUri;
        // originalUri must not be null, since its toString is called at once.
        extras.putString("route_uri_original", originalUri.toString());
        // originalUri is the pattern and uri holds the values; the extracted values go over any
        // existing extras with the same key.
        Bundle pathParams = parsePathParams(this.originalUri, this.uri);
        if (pathParams != null && !pathParams.isEmpty()) {
            extras.putAll(pathParams);
        }
        return this;
    }

    public void release() {
        // Does nothing until setMapping has been called.
        if (mapping != null) {
            mapping.release(uri);
        }
    }

    /**
     * Turns each non-empty query value into a typed extra: an all-digit value that fits an int
     * becomes an int, a larger one a long, true or false in any case a boolean, anything else a
     * string. Example: ?id=42&big=3000000000&hd=TRUE&t=x gives int 42, long 3000000000, boolean
     * true and string x. A leading minus is not a digit, so -1 stays a string.
     */
    static Bundle parseQueryParams(Uri uri) {
        // Stays Bundle.EMPTY when there are no names or getQueryParameterNames throws, as Android
        // does for opaque uris; the constructor checks isEmpty before copying, so this shared
        // bundle is only read.
        Bundle bundle = Bundle.EMPTY;
        try {
            //hierarchical uri
            Set<String> names = uri.getQueryParameterNames();
            if (names == null) {
                return bundle;
            }
            bundle = new Bundle();
            for (String name : names) {
                String queryVal = uri.getQueryParameter(name);
                if (TextUtils.isEmpty(queryVal)) {
                    continue;
                }
                if (TextUtils.isDigitsOnly(queryVal)) {
                    try {
                        long longVal = Long.parseLong(queryVal);
                        if (longVal <= Integer.MAX_VALUE && longVal >= Integer.MIN_VALUE) {
                            bundle.putInt(name, (int) longVal);
                        } else {
                            bundle.putLong(name, longVal);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                } else if ("true".equalsIgnoreCase(queryVal) || "false".equalsIgnoreCase(queryVal)) {
                    bundle.putBoolean(name, Boolean.parseBoolean(queryVal));
                } else {
                    bundle.putString(name, queryVal);
                }
            }
        } catch (Exception ignored) {
            // keep the values parsed so far
        }
        return bundle;
    }

    static Bundle parsePathParams(Uri originalUri, Uri uri) {
        final Bundle empty = Bundle.EMPTY;
        if (uri == null || originalUri == null) {
            return empty;
        }

        String definition = uri.toString();
        String actual = originalUri.toString();
        if (definition.contains("?")) {
            definition = definition.substring(0, definition.lastIndexOf("?"));
        }
        if (definition.endsWith("/")) {
            definition = definition.substring(0, definition.length() - 1);
        }
        if (actual.endsWith("/")) {
            actual = actual.substring(0, actual.length() - 1);
        }
        if (definition.equalsIgnoreCase(actual)) {
            //如果定义中没有参数，直接返回空的参数集
            return empty;
        }
        // The text before the pattern's first /: must match uri exactly, case included, even
        // though the equality test above ignores case. With no placeholder, or a uri no longer
        // than that prefix, nothing is extracted.
        int prefixLength = actual.indexOf("/:");
        if (prefixLength < 0 || definition.length() <= prefixLength || !definition.substring(0, prefixLength).equals(actual.substring(0, prefixLength))) {
            //uri与请求序列值不相匹配，直接返回空的参数集
            return empty;
        }

        String originalPath = definition.substring(prefixLength + 1);
        String actualPath = actual.substring(prefixLength + 1);
        String[] defArray = originalPath.split("/");
        String[] actualArray = actualPath.split("/");
        // A length mismatch is only logged. Segments are paired by index, and placeholders with no
        // value at that position are skipped.
        if (defArray.length != actualArray.length) {
            RouterLog.warn("Actual segments not match with definition, actual size = " + defArray.length + ", definition size = " + actualArray.length);
        }
        Bundle bundle = new Bundle();
        for (int i = 0; i < actualArray.length; i++) {
            String actualValue = actualArray[i];
            // A bare colon has no name to use as a key.
            if (!actualValue.startsWith(":") || actualValue.length() <= 1) {
                continue;
            }
            String key = actualValue.substring(1);
            if (!(defArray.length > i)) {
                continue;
            }
            if (TextUtils.isDigitsOnly(defArray[i])) {
                try {
                    long longVal = Long.parseLong(defArray[i]);
                    if (longVal <= Integer.MAX_VALUE && longVal >= Integer.MIN_VALUE) {
                        bundle.putInt(key, (int) longVal);
                    } else {
                        bundle.putLong(key, longVal);
                    }
                } catch (NumberFormatException ignored) {
                }
            } else if ("true".equalsIgnoreCase(defArray[i]) || "false".equalsIgnoreCase(defArray[i])) {
                bundle.putBoolean(key, Boolean.parseBoolean(defArray[i]));
            } else {
                bundle.putString(key, defArray[i]);
            }
        }
        return bundle;
    }

    @NonNull
    public final Uri getUri() {
        return uri;
    }

    /**
     * Values replace earlier ones under the same key, including parsed query and path values.
     */
    public Route addExtras(@Nullable Bundle extras) {
        if (extras != null) {
            this.extras.putAll(extras);
        }
        return this;
    }

    public Route setCallback(RouteCallback callback) {
        this.callback = callback;
        return this;
    }

    public Route setContext(@Nullable Context context) {
        this.context = context;
        return this;
    }

    /**
     * The result type is unchecked, so a wrong T only shows up as a ClassCastException where the
     * caller assigns it.
     */
    public abstract <T> T execute();

    public interface RouteCallback {
        void onOpen(Context context, Uri actual, Bundle extras);
    }
}
