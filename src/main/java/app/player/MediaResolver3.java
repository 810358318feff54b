/*
 * Defines a resolver that turns a resolve context into a MediaResource, and the context that each
 * resolver in a chain receives. A resolver either returns a result itself or calls proceed,
 * possibly with changed params, token and extra, to hand the request to the next resolver.
 * getPlayerParams returns the AccessToken that was passed to proceed.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

public interface MediaResolver3 {
    MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException;

    interface ResolveContext {
        Context getContext();

        MediaResource proceed(ResolveMediaResourceParams params, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException, InterruptedException;

        ResolveMediaResourceParams getParams();

        AccessToken getPlayerParams();

        ResolveResourceExtra getExtra();
    }
}
