/*
 * Serves a media resource from ResolveManager when it can still be played as is, and otherwise
 * passes the request on down the chain unchanged through context.proceed.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

public class CachedMediaResolver implements MediaResolver3 {

    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        MediaResource resource = ResolveManager.resolve(context);
        // The stored resource is reused only if all four checks pass: it is non-null, it is
        // playable, its play index has not expired, and it was fetched on the same network type as
        // the current one. A resource fetched on wifi therefore triggers a fresh resolve once the
        // device moves to mobile data.
        if (resource != null && resource.isPlayable()
                && !(resource.getPlayIndex().isExpired())
                && resource.networkType == NetworkUtils4.getNetworkType(context.getContext())) {
            return resource;
        }
        return context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
    }
}
