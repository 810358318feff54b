/*
 * Plugs the app into the UriAction contract by handing every check and build to UriIntentHelper:
 * canHandle and createIntent cover app-scheme links, and canHandleHttp and createHttpIntent cover
 * web links. The create methods pass only the URI on and can return null when no target matches.
 */
package tv.danmaku.bili.ui.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.comm.uriresolver.UriAction;
import com.bilibili.comm.uriresolver.UriResolveHttpInfo;
import com.bilibili.comm.uriresolver.UriResolveInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntentUriResolver implements UriAction {

    @Override
    public boolean canHandle(@NotNull UriResolveInfo uriResolveFrom) {
        // A null URI gives false here rather than an exception.
        return UriIntentHelper.isBilibiliUri(uriResolveFrom.getUri());
    }

    @Nullable
    @Override
    public Intent createIntent(@NotNull Context context, @NotNull UriResolveInfo uriResolveInfo) {
        Uri uri = uriResolveInfo.getUri();
        return UriIntentHelper.resolveIntent(context, uri);
    }

    @Override
    public boolean canHandleHttp(@NotNull UriResolveHttpInfo uriResolveHttpInfo) {
        return UriIntentHelper.isWebUri(uriResolveHttpInfo.getUri());
    }

    @Nullable
    @Override
    public Intent createHttpIntent(@NotNull Context context, @NotNull UriResolveHttpInfo uriResolveHttpInfo) {
        return UriIntentHelper.resolveWebIntent(context, uriResolveHttpInfo.getUri());
    }
}
