/*
 * String helpers for comparing, checking and trimming URLs, built on android.net.Uri parsing.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class UrlUtils {
    /**
     * Empty input never matches. Scheme, host and normalized path are compared while query and
     * fragment are ignored, so paths /a and /a/ with different query strings count as the same
     * URL.
     */
    public static boolean isSameUrl(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);

        return TextUtils.equals(uri1.getScheme(), uri2.getScheme()) &&
                TextUtils.equals(uri1.getHost(), uri2.getHost()) &&
                TextUtils.equals(normalizePath(uri1.getPath()), normalizePath(uri2.getPath()));
    }

    /**
     * True for an empty URL or one without a scheme and a host, such as a bare path.
     */
    public static boolean isInvalidUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        return TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost());
    }

    private static String normalizePath(final String path) {
        // Empty paths map to null, so two URLs with no path compare equal on the path part.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String newPath = path.trim();
        if (!newPath.endsWith("/")) {
            newPath = newPath + "/";
        }
        return newPath;
    }

    @Nullable
    public static String stripTrailingSlash(@Nullable final String path) {
        // Removes at most one trailing slash after trimming: " a// " becomes "a/".
        if (path == null) {
            return null;
        }
        String newPath = path.trim();
        final int length = newPath.length();
        if (newPath.endsWith("/")) {
            newPath = newPath.substring(0, length - 1);
        }
        return newPath;
    }
}
