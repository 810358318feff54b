/*
 * Routes media resolution through one process-wide ResolveCache, created with size 4 and a
 * time-to-live of 120000 ms, which is two minutes. Plain requests go through resolveCached with no
 * interceptor. Requests that carry an interceptor go through resolve with a
 * MediaResourceCallableFactory, and clearCache empties the cache.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONException;

/**
 * Global resolve manager associated with the application
 * 播放信息缓存
 */
public class ResolveManager {
    /**
     * Created eagerly when the class loads, so every static call shares one cache.
     */
    private static ResolveManager INSTANCE = new ResolveManager();

    private ResolveCache resolveCache = new ResolveCache(4, 120000L);//缓存长度和时间

    private ResolveManager() {
    }

    private static ResolveManager getInstance() {
        return INSTANCE;
    }

    @WorkerThread
    public static MediaResource resolve(@NonNull MediaResolver3.ResolveContext resolveContext) throws ResolveException {
        MediaResolveRequest request = MediaResolveRequest.of(null, resolveContext);
        return getInstance().getResolveCache().resolveCached(request);
    }

    @WorkerThread
    public static MediaResource resolveWithInterceptor(@NonNull MediaResolver3 interceptor, @NonNull MediaResolver3.ResolveContext resolveContext) throws ResolveException {
        if (interceptor instanceof CacheFirstResolver) {
            // Passing a CacheFirstResolver here fails with IllegalArgumentException before any
            // request is built.
            throw new IllegalArgumentException("can not use this interceptor");
        }
        MediaResolveRequest request = MediaResolveRequest.of(interceptor, resolveContext);
        return getInstance().getResolveCache().resolve(request, new MediaResourceCallableFactory());
    }


    public ResolveCache getResolveCache() {
        return resolveCache;
    }

    public static void clearCache(){
        getInstance().getResolveCache().clear();
        MediaLog.warn("ResolveManager","clear all resolve cache!!!");
    }

    private static final class ResolveCache extends ResolveManager2<String, MediaResource> {

        public ResolveCache(int maxCacheSize, long ttl) {
            super(maxCacheSize, ttl);
        }

        @Override
        protected MediaResource postProcess(MediaResource resource, boolean fromCache) {
            MediaResource newResource = null;
            // copy the resource through its JSON form; keep the original if that fails
            try {
                newResource = new MediaResource();
                newResource.fromJsonObject(resource.toJsonObject());
            } catch (JSONException e) {
                // If serializing or rebuilding throws JSONException, the original object is
                // returned instead.
                newResource = resource;
            }
            return newResource;
        }
    }
}
