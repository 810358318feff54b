/*
 * Connects the uri resolver's UriAction interface to AdUriHandler. Plain URIs use isDeepLink and
 * resolveIntent, and http infos use isCmUri and the redirect parser. isDeepLink is false for every
 * URI, so canHandle never claims one.
 */
package app.player;

import android.content.Context;
import android.content.Intent;

import com.bilibili.comm.uriresolver.UriAction;
import com.bilibili.comm.uriresolver.UriResolveHttpInfo;
import com.bilibili.comm.uriresolver.UriResolveInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdUriResolver implements UriAction {

    @Override
    public boolean canHandle(@NotNull UriResolveInfo info) {
        return AdUriHandler.isDeepLink(info.getUri());
    }

    @Override
    @Nullable
    public Intent createIntent(@NotNull Context context, @NotNull UriResolveInfo info) {
        return AdUriHandler.resolveIntent(context, info.getUri());
    }

    @Override
    public boolean canHandleHttp(@NotNull UriResolveHttpInfo info) {
        return AdUriHandler.isCmUri(info.getUri());
    }

    @Override
    @Nullable
    public Intent createHttpIntent(@NotNull Context context, @NotNull UriResolveHttpInfo info) {
        return AdUriHandler.resolveRedirectIntent(context, info.getUri());
    }
}
