/*
 * Classifies route uri strings and rewrites intents. One method tests a uri string, and the nested
 * class pulls a season or episode id out of a web play link stored on an Intent.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public final class RouteUriUtils {

    public static boolean isReviewOrActivityUri(String uriStr) {
        if (!TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                // && binds tighter than ||. So this is true for scheme activity with any non-empty
                // host, or for scheme bilibili with host pgc and a path equal to the review index
                // route's path.
                if ("bilibili".equals(scheme) && "pgc".equals(host)
                        && Uri.parse("bilibili://pgc/review/index")
                              .getPath()
                              .equals(uri.getPath()) || "activity".equals(scheme)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static final class SeasonEpRewriter {
        /**
         * Modifies the intent in place and returns silently on any mismatch. The stored route must
         * be http or https, on the one host named, with exactly three path segments: bangumi, play
         * and an id. Example: a last segment ss123 adds season_id 123, ep45 adds epid 45, and any
         * other prefix adds nothing.
         */
        public static void rewriteSeasonEpIntent(Intent fixed) {
            String actual = fixed.getStringExtra("route_uri_actual");
            if (!TextUtils.isEmpty(actual)) {
                Uri uri = Uri.parse(actual);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                List<String> seg = uri.getPathSegments();
                uri.getQuery();
                if (!"http".equals(scheme) && !"https".equals(scheme)) return;
                if (!"m.bilibili.com".equals(host)) return;
                if (seg.size() != 3) return;
                if (!"bangumi".equals(seg.get(0))) return;
                if (!"play".equals(seg.get(1))) return;
                String str = seg.get(2);
                if (!TextUtils.isEmpty(str)) {
                    if (com.bilibili.commons.StringUtils.startsWith(str, "ss")) {
                        fixed.putExtra("season_id", str.substring(2));
                    } else if (com.bilibili.commons.StringUtils.startsWith(str, "ep")) {
                        fixed.putExtra("epid", str.substring(2));
                    }
                }
            }
        }
    }

}
