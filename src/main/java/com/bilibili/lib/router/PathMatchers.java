package com.bilibili.lib.router;

import android.net.Uri;

import java.util.Locale;

/**
 * Keys for the uris that are registered on a mapping at run time.
 */
final class PathMatchers {

    private PathMatchers() {
    }

    interface PathMatcher {
        /** The key that a registered uri is stored under. */
        int registerKey(Uri uri);

        /** The key of a requested uri: equal to registerKey of the uri it stands for. */
        int lookupKey(Uri uri);
    }

    /**
     * Keys a uri of one scheme by its authority and path, case and trailing slashes aside; the
     * query and fragment are not part of it, so "action://a/b/" and "action://A/b?x=1" share a key.
     */
    static class SchemePathMatcher implements PathMatcher {
        final String scheme;

        SchemePathMatcher(String scheme) {
            this.scheme = scheme;
        }

        @Override
        public int registerKey(Uri uri) {
            return keyOf(uri);
        }

        @Override
        public int lookupKey(Uri uri) {
            return keyOf(uri);
        }

        private int keyOf(Uri uri) {
            String authority = uri.getAuthority();
            StringBuilder key = new StringBuilder(authority == null ? "" : authority);
            for (String segment : uri.getPathSegments()) {
                key.append('/').append(segment);
            }
            return key.toString().toLowerCase(Locale.US).hashCode();
        }
    }
}
