/*
 * Reuses a resource from ResolveManager while it is still usable and otherwise resolves a new one
 * down the chain.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

/**
 * {@link MediaResolver3} 判断解析到的{@link MediaResource}可用性
 */
public class ResourceValidityResolver implements MediaResolver3 {
    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        //先判断已有的mediaResource是否可用
        MediaResource resource = ResolveManager.resolve(context);
        // Resolves again when the existing resource is missing, invalid, has an expired play
        // index, or was obtained on a different network type than the current one.
        if (resource == null || !resource.isValid() ||
                resource.getPlayIndex().isExpired() ||
                resource.networkType != NetworkUtils4.getNetworkType(context.getContext())) {
            resource = context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
        }
        return resource;
    }
}
