/*
 * Adapts a resolver and its resolve context into the request shape ResolveManager2 needs: a string
 * key, a cache permission and an acceptance test for results. The key comes from the context's
 * params and extra. The resolver and context are read back through the getters by
 * MediaResolveCallable.
 */
package app.player;

import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

public class MediaResolveRequest implements ResolveManager2.ResolveRequest<String, MediaResource> {

    private MediaResolver3.ResolveContext context;
    private MediaResolver3 resolver;

    private MediaResolveRequest(MediaResolver3 resolver, MediaResolver3.ResolveContext context) {
        this.resolver = resolver;
        this.context = context;
    }

    public static MediaResolveRequest of(MediaResolver3 resolver, MediaResolver3.ResolveContext context) {
        return new MediaResolveRequest(resolver, context);
    }

    public MediaResolver3 getResolver() {
        return resolver;
    }

    public MediaResolver3.ResolveContext getContext() {
        return context;
    }

    @Override
    public boolean isCacheAllowed() {
        ResolveMediaResourceParams params = context.getParams();
        ResolveResourceExtra extra = context.getExtra();

        // Caching is allowed only when the extra does not ask to skip the cache and the from value
        // is not movie, compared without case; a null extra counts as not skipping.
        return (extra == null || !extra.isCacheSkipped()) && !"movie".equalsIgnoreCase(params.getFrom());
    }

    @Override
    public String getKey() {
        return buildCacheKey();
    }

    public String buildCacheKey() {
        ResolveMediaResourceParams params = context.getParams();
        ResolveResourceExtra extra = context.getExtra();

        // Concatenates cid, from, expected quality, expected type tag and the two extra flags with
        // no separators; for example cid 123, from web, quality 80, tag abc and a null extra give
        // 123web80abcfalsefalse.
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(params.getCid())
                .append(params.getFrom())
                .append(params.getExpectedQuality())
                .append(params.getExpectedTypeTag())
                .append(extra != null && extra.isAlternative())
                .append(extra != null && extra.isCacheSkipped());
        return resultBuilder.toString();
    }

    @Override
    public boolean accepts(MediaResource resource) {
        // A resource is accepted only when it reports itself playable; both callers in
        // ResolveManager2 check for null before calling this.
        return isPlayable(resource);
    }

    public boolean isPlayable(MediaResource resource) {
        return resource.isPlayable();
    }
}
