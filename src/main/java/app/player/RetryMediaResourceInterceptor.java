/*
 * Runs the rest of the resolver chain up to maxAttempts times. It returns the first resource that
 * is playable or has DASH data, and rethrows the last ResolveException when every attempt fails.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

public class RetryMediaResourceInterceptor implements MediaResolver3 {
    private final int maxAttempts;

    public RetryMediaResourceInterceptor(int retry) {
        this.maxAttempts = retry;
    }

    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        // Null and unplayable results become ResolveException so one catch covers both, and only
        // the last attempt's exception escapes. InterruptedException is not caught and ends the
        // loop at once. With maxAttempts of zero or less the loop never runs and null is returned.
        for (int i = 0; i < maxAttempts; i++) {
            MediaResource resource;
            try {
                resource = context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
                if (resource == null) {
                    throw new ResolveException("null or unplayable media resource");
                }
                if (resource.isPlayable() || resource.getDashResource() != null) {
                    return resource;
                }
                throw new ResolveException("null or unplayable media resource");
            } catch (ResolveException e) {
                if (i == maxAttempts - 1) {
                    throw e;
                }
            }
        }
        return null;
    }
}
