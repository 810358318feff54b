/*
 * Routes game_center URIs and certain web links to game-center intents through GameNavigator.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.comm.uriresolver.UriAction;
import com.bilibili.comm.uriresolver.UriResolveHttpInfo;
import com.bilibili.comm.uriresolver.UriResolveInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GameCenterUriResolver implements UriAction {
    @Override
    public boolean canHandle(@NotNull UriResolveInfo info) {
        // Only the host is checked, so any scheme with host game_center matches.
        return "game_center".equals(info.getUri().getHost());
    }

    @Nullable
    @Override
    public Intent createIntent(@NotNull Context context, @NotNull UriResolveInfo info) {
        return GameNavigator.resolveUriIntent(context, info.getUri());
    }

    @Override
    public boolean canHandleHttp(@NotNull UriResolveHttpInfo httpInfo) {
        Uri uri = httpInfo.getUri();
        // Both http and https pass. The host must match exactly and the path must start with the
        // fixed guardian prefix, so a URI without a path is rejected.
        boolean scheme = TextUtils.equals(uri.getScheme(), "https")
                || TextUtils.equals(uri.getScheme(), "http");
        return scheme && TextUtils.equals(uri.getHost(), "jiazhang.gamecenter.example")
                && uri.getPath() != null && uri.getPath().startsWith("/h5/guardian/");
    }

    @Nullable
    @Override
    public Intent createHttpIntent(@NotNull Context context, @NotNull UriResolveHttpInfo httpInfo) {
        // The whole URL, query included, goes to the wiki intent.
        return GameNavigator.createWikiIntent(context, httpInfo.getUri().toString());
    }
}
