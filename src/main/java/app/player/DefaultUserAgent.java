package app.player;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * The user agent the app's web views and requests fall back to, and the pattern of the app's own
 * hosts that web pages are trusted on.
 */
public final class DefaultUserAgent {
    /** The system browser's agent, as a web view of this Android version gives it. */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Version/4.0 Mobile Safari/537.36";
    public static final String userAgent = USER_AGENT;
    public static final String VALUE = USER_AGENT;
    public static final String AGENT = USER_AGENT;
    public static final String defaultUserAgent = USER_AGENT;
    public static final String baseUserAgent = USER_AGENT;

    /** The app's own hosts and their sub-domains. */
    public static final Pattern HOST_PATTERN = Pattern.compile(
            "(^|\\.)(bilibili\\.com|bilibili\\.cn|biligame\\.com|hdslb\\.com|im9\\.com|acg\\.tv|b23\\.tv)$",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern hostPattern = HOST_PATTERN;
    public static final Pattern TRUSTED_HOST_PATTERN = HOST_PATTERN;
    public static final Pattern trustedHostPattern = HOST_PATTERN;

    private DefaultUserAgent() {
    }
}
