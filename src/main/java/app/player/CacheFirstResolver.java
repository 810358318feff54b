/*
 * Tries ResolveManager.resolve first and returns that resource when it is non-null, playable and
 * its play index has not expired; otherwise it passes the same params, player params and extra on
 * to the next resolver in the chain.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

public final class CacheFirstResolver implements MediaResolver3 {
    @Override
    public MediaResource resolve(MediaResolver3.ResolveContext context) throws ResolveException, InterruptedException {
        MediaResource resource = ResolveManager.resolve(context);
        if (resource == null || !resource.isPlayable() || resource.getPlayIndex().isExpired()) {
            return context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
        }
        return resource;
    }
}
