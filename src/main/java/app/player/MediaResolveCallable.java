/*
 * Runs one resolver against its context as a Callable, taking both from a MediaResolveRequest when
 * it is built.
 */
package app.player;

import com.bilibili.lib.media.resource.MediaResource;

import java.util.concurrent.Callable;

public class MediaResolveCallable implements Callable<MediaResource> {

    private MediaResolver3.ResolveContext context;
    private MediaResolver3 resolver;

    public MediaResolveCallable(MediaResolveRequest request) {
        this.resolver = request.getResolver();
        this.context = request.getContext();
    }

    @Override
    public MediaResource call() throws Exception {
        return resolve();
    }

    public MediaResource resolve() throws Exception {
        try {
            return resolver.resolve(context);
        } finally {
            // Drops the context reference after the run, whether the run returned or threw, so the
            // callable no longer holds the context afterwards.
            context = null;
        }
    }
}
