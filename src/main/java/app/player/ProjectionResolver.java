/*
 * Resolves playable media for screen projection. It marks the request as projectable, adds an
 * extra-config interceptor, runs the resolver and records the quality it chose. Failures are
 * logged and give a null result instead of an exception.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public class ProjectionResolver implements MediaResolver4 {

    @Override
    public MediaResource resolve(Context context, PlayerParams playerParams, int loginType) throws ResolveException  {

        MediaResource mediaResource = null;
        // These params belong to playerParams, so the flag and the quality set below stay on the
        // caller's object after the call.
        ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams ();

        MediaResolver2.Builder resolverBuilder = createResolver ();
        resolveParams.mCanProjectionScreen = true;
        resolverBuilder.addInterceptor (new ResolveExtraConfigInterceptor (false, true));

        try {
            mediaResource = resolverBuilder.build ().resolve (context
                    , resolveParams.obtainMediaResourceParams ()
                    , resolveParams.obtainResourceExtra ());
            // Stores the quality of the resolved play index as the expected quality on the shared
            // params.
            if (mediaResource != null) {
                PlayIndex videoIndex = mediaResource.getPlayIndex ();
                if (videoIndex != null) {
                    resolveParams.mExpectedQuality = videoIndex.quality;
                }
            }
        } catch (ResolveException e) {
            ErrorLogger2.log(e);
        } catch (InterruptedException e) {
            ErrorLogger2.log(e);
        }
        return mediaResource;
    }

    private MediaResolver2.Builder createResolver() {
        return new MediaResolver2.Builder (new AccountParamsProvider2());
    }

}
