/*
 * Runs a media request or a segment request through an ordered chain of resolvers built fresh for
 * each call. The builder's interceptors and pre-processors come first, in the order they were
 * added. A fixed final resolver is appended each time: a CachingResolver around a
 * NetworkMediaResolver for media, and a LuaSegmentResolver for segments. The chain starts at index
 * 0 and receives the application context, not the caller's context.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.ParamsProvider;
import com.bilibili.lib.media.resource.Segment;

import java.util.ArrayList;
import java.util.List;

public class MediaResolver2 {

    private final List<SegmentResolver> preProcessors;
    private final List<MediaResolver3> interceptors;
    private final ParamsProvider cacheConfig;

    /**
     * The builder's lists are kept as they are; copies are taken only when a chain is built.
     */
    private MediaResolver2(final Builder builder) {
        preProcessors = builder.preProcessors;
        interceptors = builder.interceptors;
        cacheConfig = builder.cacheConfig;
    }

    private List<SegmentResolver> copyPreProcessors() {
        // A fresh list per call keeps the appended final resolver out of the stored list, so
        // repeated calls do not pile up extra entries.
        List<SegmentResolver> copied = new ArrayList<>(preProcessors);
        copied.add(new LuaSegmentResolver());
        return copied;
    }

    private List<MediaResolver3> copyInterceptors() {
        List<MediaResolver3> copied = new ArrayList<>(interceptors);
        copied.add(new CachingResolver(new NetworkMediaResolver()));
        return copied;
    }

    private AccessToken getCacheConfig() {
        // Without a provider the chain receives null; otherwise the provider is asked again on
        // every resolve.
        return cacheConfig != null ? cacheConfig.getResolverParams() : null;
    }

    public MediaResource resolve(Context context, ResolveMediaResourceParams params, ResolveResourceExtra extra) throws ResolveException, InterruptedException {
        if (extra != null) {
            // A null extra is passed on unchanged and skips the 4K support check.
            extra.setSupport4K(IpcUtil.checkSupport4K(context));
        }
        return new ResolveChain(0, copyInterceptors(), context.getApplicationContext(), params, getCacheConfig(), extra).resolveNext();
    }

    public Segment resolveSegment(Context context, SegmentInfo info) throws ResolveException {
        return new SegmentResolveChain(0, copyPreProcessors(), context.getApplicationContext(), info).resolveNext();
    }

    public static final class Builder {
        private List<MediaResolver3> interceptors = new ArrayList<>();
        private List<SegmentResolver> preProcessors = new ArrayList<>();
        private ParamsProvider cacheConfig = null;

        public Builder() {
        }

        public Builder(ParamsProvider defaultResolveParams) {
            this.cacheConfig = defaultResolveParams;
        }

        public Builder addInterceptor(final MediaResolver3 interceptor) {
            // Null interceptors and pre-processors are ignored, so the lists never hold null.
            if (interceptor != null) {
                this.interceptors.add(interceptor);
            }
            return this;
        }

        public Builder addPreProcessor(final SegmentResolver preProcessor) {
            if (preProcessor != null) {
                this.preProcessors.add(preProcessor);
            }
            return this;
        }

        public Builder setCacheConfig(final ParamsProvider paramsProvider) {
            this.cacheConfig = paramsProvider;
            return this;
        }

        public MediaResolver2 build() {
            return new MediaResolver2(this);
        }

    }
}
