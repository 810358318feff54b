/*
 * At router initialization, registers a legacy route that turns a matching link into a request to
 * open a clip video. The handler accepts a link only if its host, first path segment and query all
 * match. It then reads the video ID from the vc query value and attaches it along with fixed biz
 * type and has-more extras.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.LegacyRouteHandler;
import com.bilibili.lib.router.Router;

import java.util.List;
import java.util.Map;

public class ClipGoToNewVideoRouter extends LegacyRouteHandler {
    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        // Registration happens once per initialization call; the handler does nothing until the
        // router matches it.
        routeToNewClipVideo();
    }
    private void routeToNewClipVideo() {
        RouteHandler2 handler = new RouteHandler2("activity://clip/go-to-new-clip-video") {
            @Override
            protected boolean isAllowedHost(String host) {
                // An exact, case-sensitive match, so any other host, including a subdomain, is
                // rejected.
                return "vc.example".equals(host);
            }

            @Override
            protected boolean isAllowedPath(String firstPathSegment, @Nullable List<String> pathSegments) {
                // Compared with the whole string, leading slash included, so the first segment
                // must equal it exactly.
                return "/mobile/detail".equals(firstPathSegment);
            }

            @Override
            protected boolean isAllowedQuery(@NonNull Map<String, String> query) {
                // Only the presence of vc is checked here; its value is parsed later, in handle.
                return query.containsKey("vc");
            }

            @Override
            protected Router.RouteBuilder handle(@NonNull Router router, String scheme, @Nullable List<String> pathSegments, @Nullable String fragment, @NonNull Map<String, String> query) {
                // vc must parse as a long, or Long.parseLong throws NumberFormatException. The biz
                // type is fixed at 10 and has_more is false.
                return router.withExtra("clip_biz_video_id", Long.parseLong(query.get("vc"))).withExtra("clip_biz_type", 10).withExtra("clip_biz_has_more", false);
            }
        };
        // Added to RouteRegistry after all four overrides are defined on the anonymous handler.
        RouteRegistry.register(handler);
    }
}
