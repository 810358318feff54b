package app.player;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Https rewriting of play URLs: the app's own sources (uploads, bangumi, live) serve https, other
 * sites' and local copies stay as they are.
 */
public final class HttpsUrlUtils {
    private static final List<String> HTTPS_SOURCES = Arrays.asList("vupload", "bangumi", "live");

    private HttpsUrlUtils() {
    }

    public static boolean needsHttps(String from) {
        return HTTPS_SOURCES.contains(from);
    }

    public static boolean isHttps(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    /** An http URL with its scheme changed to https; any other URL unchanged. */
    public static String toHttps(String url) {
        return !TextUtils.isEmpty(url) && url.regionMatches(true, 0, "http://", 0, 7) ? "https://" + url.substring(7) : url;
    }
}
