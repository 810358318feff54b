/*
 * Turns app-scheme music URIs and mobile web audio links into intents. canHandle and canHandleHttp
 * decide which URIs reach createIntent and createHttpIntent. Those methods rewrite the URI into a
 * deep link and pass it as the uri extra to the resolve-uri router action, whose result is cast to
 * an Intent. In the main process, two paths take a different route: play-outside opens the
 * dispatcher activity directly, and user-center play-all first opens its action and then routes to
 * the detail page.
 */
package com.bilibili.music.app.base.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.player.ProcessUtils;

import com.bilibili.comm.uriresolver.UriAction;
import com.bilibili.comm.uriresolver.UriResolveHttpInfo;
import com.bilibili.comm.uriresolver.UriResolveInfo;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.utils.NumberFormatter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MusicUriResolver implements UriAction {

    @Override
    public boolean canHandle(@NotNull UriResolveInfo info) {
        return TextUtils.equals("bilibili", info.getUri().getScheme()) &&
                TextUtils.equals("music", info.getUri().getHost());
    }

    @Nullable
    @Override
    public Intent createIntent(@NotNull Context context, @NotNull UriResolveInfo info) {
        // Outside the main process no special paths are recognized, and the URI is forwarded
        // unchanged to the resolve-uri action.
        if (!ProcessUtils.isMainProcess()) {
            return buildRouteIntent(context, info.getUri().toString());
        }
        // Only the paths of these URIs are compared, so the scheme and query of the incoming URI
        // do not affect the match.
        Uri playoutside = Uri.parse("bilibili://music/playoutside");
        Uri playallinusercenter = Uri.parse("bilibili://music/usercenter/playall");
        Uri uri = info.getUri();
        String from = NumberFormatter.getQueryParam("from", uri, "other");
        if (playoutside.getPath().equals(uri.getPath())) {
            Intent intent = new Intent(context, MusicDispatcherActivity.class);
            intent.setData(uri);
            return intent;
        } else if (playallinusercenter.getPath().equals(uri.getPath())) {
            // The scheme is replaced by action while the path and query are kept, so the same
            // request runs as a router action before the detail intent is built. That intent
            // targets detail id -1 and carries the from value, which defaults to other.
            Router.getGlobal().withContext(context).open(uri.buildUpon().scheme("action").build().toString());
            return buildRouteIntent(context, "bilibili://music/detail/-1?from=" + from);
        } else {
            return buildRouteIntent(context, info.getUri().toString());
        }
    }

    @Override
    public boolean canHandleHttp(@NotNull UriResolveHttpInfo info) {
        return "m.bilibili.com".equals(info.getUri().getHost());
    }

    @Nullable
    @Override
    public Intent createHttpIntent(@NotNull Context context, @NotNull UriResolveHttpInfo info) {
        final Uri uri = info.getUri();

        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        final List<String> pathSegments = uri.getPathSegments();
        String query = uri.getQuery();

        // Only http and https links on the same single host that canHandleHttp accepts continue
        // past this point.
        if (!("https".equals(scheme) || "http".equals(scheme))
                || !"m.bilibili.com".equals(host)) {
            return null;
        }

        // type + id 一定存在
        if (pathSegments.size() != 2 || !"audio".equals(pathSegments.get(0))) {
            return null;
        }
        String id = pathSegments.get(1);
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        String deepLink = "";
        // The two-letter prefix picks the target and is stripped. au123 with query a=1 becomes
        // music/detail/123?a=1, and am45 becomes music/menu/detail/45. Any other prefix leaves
        // deepLink empty, so the method returns null.
        if (StringUtils.startsWith(id, "au")) {
            String path = "bilibili://music/detail/" + id.substring(2);
            query = TextUtils.isEmpty(query) ? "" : "?" + query;
            deepLink = path + query;
        } else if (StringUtils.startsWith(id, "am")) {
            String path = "bilibili://music/menu/detail/" + id.substring(2);
            query = TextUtils.isEmpty(query) ? "" : "?" + query;
            deepLink = path + query;
        }
        return TextUtils.isEmpty(deepLink) ? null : buildRouteIntent(context, deepLink);
    }

    /**
     * Every intent this class returns, except the dispatcher-activity one, is built here; the cast
     * expects the resolve-uri action to return an Intent or null.
     */
    private Intent buildRouteIntent(Context context, String uri) {
        return (Intent) Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uri)
                .open("action://music/resolve-uri");
    }
}
