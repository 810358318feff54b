/*
 * Builds a MediaResolveCallable for ResolveManager2; the cast means every request passed in must
 * be a MediaResolveRequest, or a ClassCastException is thrown.
 */
package app.player;

import com.bilibili.lib.media.resource.MediaResource;

import java.util.concurrent.Callable;

public class MediaResourceCallableFactory implements ResolveManager2.CallableFactory<String, MediaResource> {

    @Override
    public Callable<MediaResource> createCallable(ResolveManager2.ResolveRequest<String, MediaResource> request) {
        return new MediaResolveCallable((MediaResolveRequest) request);
    }
}
