/*
 * Turns app-scheme and web URIs into Intents for in-app screens. isBilibiliUri and isWebUri act as
 * gate checks, and resolveIntent and resolveWebIntent repeat the same host and path tests to pick
 * a target, returning null when none matches. Numeric video ids end in createVideoIntent, which
 * yields no intent for ids outside int range. The only shared state is the compiled VIDEO_PATTERN,
 * used by both the check path and the resolve path.
 */
package tv.danmaku.bili.ui.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.bili.ui.author.AuthorSpaceIntents;
import tv.danmaku.bili.ui.freedata.FreeDataUrlHelper;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.splash.SplashActivity;
import tv.danmaku.bili.ui.topic.TopicIntentsKt;
import tv.danmaku.bili.ui.video.VideoDetailsActivity;
import tv.danmaku.bili.ui.webview.MWebActivity;
import tv.danmaku.bili.utils.VideoUriUtils;

public class UriIntentHelper {

    /**
     * Group 1 holds the digits after /video/av, and the .html suffix group is optional; callers
     * use find(), so the match can sit anywhere in the path, e.g. /m/video/av170001.html yields
     * 170001.
     */
    private static final Pattern VIDEO_PATTERN = Pattern.compile("/video/av(\\d+)(?:.html)*", Pattern.CASE_INSENSITIVE);

    public static boolean isBilibiliUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // && binds tighter than ||, so this accepts a bilibili scheme with one of the topic
            // hosts, any abiliav URI, or a video or av host under any scheme.
            return TextUtils.equals("bilibili", scheme) && isTopicHost(host)
                    || TextUtils.equals("abiliav", scheme)
                    || isVideoHost(host);
        }
        return false;
    }

    /**
     * The URI must be non-null because its host is read first; the abiliav branch returns without
     * the jumpFrom and trackid extras that the other branches get.
     */
    public static Intent resolveIntent(Context context, Uri uri) {
        Intent intent = null;
        String host = uri.getHost();
        if (TextUtils.equals("abiliav", uri.getScheme())) {
            intent = resolveAvIntent(context, uri);
        } else {
            // Hosts are compared without looking at the scheme, so this routing applies to
            // whatever URI the gate let through.
            if ("topic_center".equals(host)
                    || "topic".equals(host)) {
                intent = TopicIntentsKt.createTopicCenterIntent(context);

            } else if ("activity_center".equals(host)) {
                intent = TopicIntentsKt.createActivityCenterIntent(context);

            } else if (TextUtils.equals("blank", host)) {
                intent = new Intent(context, SplashActivity.class).setData(uri);

            } else if (TextUtils.equals("video", host) || TextUtils.equals("av", host)) {
                intent = resolveViewIntent(context, uri);
            }
            // Extras are copied only onto a built intent, and only when the query value is
            // non-empty.
            if (intent != null) {
                String value = uri.getQueryParameter("jumpFrom");
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra("jumpFrom", value);
                }
                value = uri.getQueryParameter("trackid");
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra("trackid", value);
                }
            }
        }
        return intent;
    }

    public static boolean isWebUri(Uri uri) {
        if (uri != null) {
            String host = uri.getHost();
            String path = uri.getPath();
            String urlString = uri.toString();
            boolean spaceMatch = "space.videoapp.example".equals(host);
            boolean videoMatch = VIDEO_PATTERN.matcher(path).find();
            boolean dataMatch = FreeDataUrlHelper.isSupportedUrl(urlString);
            // All three tests run every time; the order that settles overlaps lives in
            // resolveWebIntent.
            return spaceMatch || videoMatch || dataMatch;
        }
        return false;
    }

    public static Intent resolveWebIntent(Context context, Uri uri) {
        Intent intent = null;
        String urlString = uri.toString();
        String host = uri.getHost();
        String path = uri.getPath();
        // The space host wins over a video path, so a space URI ending in /video/av1 still goes to
        // resolveSpaceIntent.
        if ("space.videoapp.example".equals(host)) {
            intent = resolveSpaceIntent(context, uri);

        } else {
            Matcher matcher = VIDEO_PATTERN.matcher(path);
            if (matcher.find()) {
                intent = resolveVideoIntent(context, uri, matcher);

            } else if (FreeDataUrlHelper.isSupportedUrl(urlString)) {
                intent = FreeDataUrlHelper.buildIntent(context, urlString);
            }
        }
        return intent;
    }

    /**
     * A numeric first path segment opens that author's space with the URI attached, any other
     * first segment opens the page in MWebActivity, and a bare host opens the user's own space
     * when logged in or the login screen otherwise.
     */
    private static Intent resolveSpaceIntent(Context context, Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && !pathSegments.isEmpty()) {
            if (TextUtils.isDigitsOnly(pathSegments.get(0))) {
                return AuthorSpaceIntents.createSpaceIntentUri(context, Long.parseLong(pathSegments.get(0)), uri);
            } else {
                return new Intent(context, MWebActivity.class).setData(uri);
            }
        } else {
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                return AuthorSpaceIntents.createSpaceIntent(context, BiliAccount.getInstance(context).getMid());
            } else {
                return LoginActivity.createIntent(context);
            }
        }
    }


    private static Intent resolveVideoIntent(@NonNull Context context, @NonNull Uri uri, Matcher matcher) {
        Intent intent = null;
        String avId = matcher.group(1);

        if (avId != null && TextUtils.isDigitsOnly(avId)) {
            String fragment = uri.getFragment();
            String query = uri.getQuery();
            // Trace for #reply123 on av170001: reply becomes 123 and the data is a comment/detail
            // URI with path 1/170001/123 and anchor 123. A fragment such as replyabc builds
            // nothing here and also skips the query branch, so it falls to the plain video intent
            // even when a query is present.
            if (!TextUtils.isEmpty(fragment) && fragment.startsWith("reply")) {
                final String reply = StringUtils.removeStart(fragment, "reply");
                if (!TextUtils.isEmpty(reply) && TextUtils.isDigitsOnly(reply)) {
                    intent = new Intent(Intent.ACTION_VIEW);

                    Uri data = new Uri.Builder().scheme("bilibili")
                            .authority("comment")
                            .appendPath("detail")
                            .appendPath(String.valueOf(1))
                            .appendPath(String.valueOf(avId))
                            .appendPath(String.valueOf(reply))
                            .appendQueryParameter("subType", String.valueOf(0))
                            .appendQueryParameter("anchor", String.valueOf(reply))
                            .appendQueryParameter("showEnter", "1")
                            .appendQueryParameter("syncFollowing", "1")
                            .appendQueryParameter("from", "2")
                            .build();
                    intent.setData(data);
                    // Setting the package keeps this implicit ACTION_VIEW intent inside the app.
                    intent.setPackage(context.getPackageName());
                }
            } else if (!TextUtils.isEmpty(query)) {
                intent = VideoUriUtils.buildVideoIntent(context, uri, avId);
            }
            // This is the fallback for every numeric id that got no more specific intent. An id
            // beyond int range gets no intent.
            if (intent == null) {
                intent = createVideoIntent(context, avId);
            }
        }
        return intent;
    }

    private static Intent resolveAvIntent(Context context, Uri uri) {
        // Strips a leading av from the host, e.g. host av170001 gives 170001; a host without that
        // prefix is kept whole, so bare digits also work.
        String avId = StringUtils.removeStart(uri.getHost(), "av");
        if (!TextUtils.isEmpty(avId) && TextUtils.isDigitsOnly(avId)) {
            return createVideoIntent(context, avId);
        }
        return null;
    }

    /** The video page of a numeric id; an id beyond int range gets none. */
    private static Intent createVideoIntent(Context context, String avId) {
        try {
            return VideoDetailsActivity.createIntent(context, Integer.parseInt(avId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * These are the hosts resolveIntent routes to the topic center, activity center and splash
     * screen; a host added here without a matching branch there resolves to null.
     */
    private static boolean isTopicHost(String host) {
        return TextUtils.equals("topic_center", host)
                || TextUtils.equals("topic", host)
                || TextUtils.equals("activity_center", host)
                || TextUtils.equals("blank", host);
    }

    private static boolean isVideoHost(String host) {
        return TextUtils.equals(host, "video") || TextUtils.equals(host, "av");
    }

    private static Intent resolveViewIntent(Context context, Uri uri) {
        // The URI is normalized by VideoUriUtils before it becomes the intent data, and the
        // package limits the view intent to this app.
        uri = VideoUriUtils.normalizeVideoUri(uri);
        return new Intent(Intent.ACTION_VIEW, uri)
                .setPackage(context.getPackageName());
    }

}
