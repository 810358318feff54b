/*
 * A resolver step that runs the rest of the resolve chain up to maxAttempts times. Before each
 * attempt it waits on the progress callback's throttle. After each ResolveException except the
 * last, it sleeps retryDelay milliseconds.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

public class RetryResolver2 implements MediaResolver3 {
    private final int maxAttempts;
    private final int retryDelay;
    private final PlayIndex.Waitable cancelCallback;

    public RetryResolver2(int maxAttempts, int retryDelay, ProgressCallback progressCallback) {
        this.maxAttempts = maxAttempts;
        this.retryDelay = retryDelay;
        // When no progress callback is given, the wait returns at once.
        cancelCallback = new PlayIndex.Waitable() {
            @Override
            public void await() throws InterruptedException {
                if (progressCallback != null) {
                    progressCallback.throttle();
                }
            }
        };
    }

    @Override
    public MediaResource resolve(ResolveContext c) throws ResolveException, InterruptedException {
        int i = 0;
        while (i < maxAttempts) {
            try {
                if (cancelCallback != null) {
                    cancelCallback.await();
                }
                MediaResource mr = c.proceed(c.getParams(), c.getPlayerParams(), c.getExtra());
                return mr;
            } catch (ResolveException exception) {
                // With maxAttempts 3, failures at i 0 and 1 sleep and retry, and a failure at i 2
                // rethrows to the caller.
                if (i == maxAttempts - 1) {
                    throw exception;
                } else {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep is logged and rethrown, which ends the
                        // retries.
                        ErrorLogger2.log(e);
                        throw e;
                    }
                }
            }
            i += 1;
        }
        // Reached only when maxAttempts is zero or negative, because the loop body either returns
        // or throws on its last pass.
        return null;
    }
}
