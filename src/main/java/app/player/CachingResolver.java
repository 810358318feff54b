/*
 * Holds another resolver and hands it, with each context, to
 * ResolveManager.resolveWithInterceptor, so the wrapped resolver runs through that manager rather
 * than being called directly.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

public final class CachingResolver implements MediaResolver3 {
    private final MediaResolver3 resolver;

    public CachingResolver(MediaResolver3 resolver) {
        this.resolver = resolver;
    }

    @Override
    public MediaResource resolve(MediaResolver3.ResolveContext context) throws ResolveException, InterruptedException {
        return ResolveManager.resolveWithInterceptor(resolver, context);
    }
}
