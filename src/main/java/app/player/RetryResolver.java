/*
 * Calls the rest of the chain up to maxRetries times and returns the first non-null valid
 * resource.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

/**
 * 简单的重试resolver，重试次数用尽仍无可用资源时抛出异常。
 */
public class RetryResolver implements MediaResolver3 {
    private final int maxRetries;

    public RetryResolver(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        // With maxRetries 0 or less the chain is never called and the exception is thrown at once;
        // exceptions from proceed are not retried and propagate.
        for (int i = 0; i < maxRetries; i++) {
            MediaResource mediaResource = context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
            if (mediaResource != null && mediaResource.isValid()) {
                return mediaResource;
            }
        }
        throw new ResolveException();
    }
}
