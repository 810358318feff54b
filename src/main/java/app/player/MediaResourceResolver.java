/*
 * Resolves a media resource for player params by building a MediaResolver2 chain and running it.
 * Each chain starts with a RetryResolver that carries forcePlayIndex. Next come the extras from
 * createExtraResolvers, in list order, and a ResourceValidityResolver is added last when
 * isUploadMode returns true. Subclasses customise resolution only through those two hooks, because
 * buildChain is final. Resolve and interrupt failures are reported and produce null instead of
 * propagating.
 */
package app.player;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.ArrayList;
import java.util.List;

public class MediaResourceResolver implements MediaResolver {

    @Override
    @Nullable
    public MediaResource resolve2(Context context, PlayerParams pageData, int forcePlayIndex) throws ResolveException {
        // Null params give null without building a chain.
        if (pageData == null) {
            return null;
        }
        MediaResource mediaResource = null;

        // The same params object supplies the media params and the extras, and it also receives
        // the type tag written after a successful resolve.
        ResolveResourceParams resolverParams = pageData.videoParams.getResolveParams();

        try {
            MediaResolver2 mediaResolver = buildResolver(isUploadMode(), resolverParams, forcePlayIndex);

            mediaResource = mediaResolver.resolve(context, resolverParams.obtainMediaResourceParams(), resolverParams.obtainResourceExtra());
            if (mediaResource != null) {
                PlayIndex playIndex = mediaResource.getPlayIndex();
                // The resolved type tag is stored back on the shared params, so later resolves
                // that use these params see it as the expected type.
                if (playIndex != null)
                    resolverParams.mExpectedTypeTag = playIndex.typeTag;
            }

        } catch (ResolveException e) {
            // Both failures are only reported, so the method returns null and callers cannot tell
            // an error from an empty result.
            ErrorReporter2.report(e);
        } catch (InterruptedException e) {
            ErrorReporter2.report(e);
        }
        return mediaResource;
    }

    /**
     * The builder order is fixed: retry first, then the extras in list order, then the validity
     * check only in upload mode.
     */
    protected final MediaResolver2.Builder buildChain(boolean uploadMode, ResolveResourceParams resolverParam, int forcePlayIndex) {

        MediaResolver2.Builder builder = new MediaResolver2.Builder(new AccountParamsProvider()).addInterceptor(new RetryResolver(forcePlayIndex));

        List<Object> interceptorList = createExtraResolvers(resolverParam);
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (Object interceptor : interceptorList) {
                // Entries are sorted by type. MediaResolver3 entries become interceptors,
                // SegmentResolver entries become pre-processors, and any other object is ignored
                // without notice.
                if (interceptor instanceof MediaResolver3) {
                    builder.addInterceptor((MediaResolver3) interceptor);
                } else if (interceptor instanceof SegmentResolver) {
                    builder.addPreProcessor((SegmentResolver) interceptor);
                }
            }
        }

        if (uploadMode) {
            builder.addInterceptor(new ResourceValidityResolver());
        }

        return builder;
    }

    /**
     * Overrides must call super and extend its list, or the HTTPS resolvers are lost.
     */
    @CallSuper
    protected List<Object> createExtraResolvers(@NonNull ResolveResourceParams resolverParam) {
        List<Object> interceptorList = new ArrayList<>();

        // The URL resolver and the segment resolver are added together, so HTTPS is applied to
        // both the play URL and its segments or to neither.
        if (resolverParam.mEnablePlayUrlHttps) {
            interceptorList.add(new HttpsUrlResolver());
            interceptorList.add(new HttpsSegmentResolver());
        }

        return interceptorList;
    }

    /**
     * Because the default is false, ResourceValidityResolver is left out unless a subclass returns
     * true.
     */
    protected boolean isUploadMode() {
        return false;
    }

    private MediaResolver2 buildResolver(boolean uploadMode, ResolveResourceParams resolverParam, int forcePlayIndex) {
        return buildChain(uploadMode, resolverParam, forcePlayIndex).build();
    }
}
