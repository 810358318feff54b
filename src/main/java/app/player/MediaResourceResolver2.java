/*
 * Resolves the playable media resource for a player request. resolve first stamps network flags
 * onto every resolve param through applyFnVal. It then tries the downloaded copy when mFrom is
 * "downloaded"; otherwise it resolves over the network with a client that buildPlayUrlClient
 * assembles from a retry interceptor and the items from buildExtractors. resolve changes the
 * shared ResolveResourceParams in place (mFnVal, mFrom, mExpectedQuality), so later readers see
 * the source and quality that were actually used. Local-only or offline requests with no download
 * throw ResolveException, while resolver errors on the network path are reported and turn into a
 * null result.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public final class MediaResourceResolver2 implements MediaResolver4 {
    @Override
    public MediaResource resolve(Context context, PlayerParams params, int timeout) throws ResolveException {
        if (params == null) {
            return null;
        }
        MediaResource mediaResource = null;
        // The local-only option is read from the params bundle and defaults to false; when it is
        // true and no download resolves, the method throws instead of going online.
        boolean localOnly = (Boolean) ParamsBundle.fromParams(params).getValue("bundle_key_player_options_local_only", (Object) Boolean.valueOf(false));
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        applyFnVal(params, resolveParams);
        if ("downloaded".equals(resolveParams.mFrom)) {
            mediaResource = resolveDownloaded(context, params);
        }
        if (mediaResource != null) {
            resolveParams.mFrom = "downloaded";
        } else {
            if (localOnly) {
                throw new ResolveException("invalid download");
            }
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                throw new ResolveException("invalid network");
            }
            // After a failed download lookup, mFrom is restored from the original_from extra so
            // the network request carries the real source; with an empty extra it stays
            // "downloaded". The comparison ignores case, unlike the check above, so "Downloaded"
            // skips the download lookup but is still rewritten here.
            if ("downloaded".equalsIgnoreCase(resolveParams.mFrom)) {
                String originFrom = resolveParams.mExtraParams.get("original_from", "");
                if (!TextUtils.isEmpty(originFrom)) {
                    resolveParams.mFrom = originFrom;
                }
            }
            try {
                // The expected quality starts as the requested quality and is replaced by the
                // quality of the returned play index, if there is one.
                resolveParams.mExpectedQuality = resolveParams.getQualityInt();
                MediaResolver2 playUrlResolver = buildPlayUrlClient(resolveParams, timeout);
                mediaResource = playUrlResolver.resolve(context, resolveParams.obtainMediaResourceParams(), resolveParams.obtainResourceExtra());
                if (mediaResource != null) {
                    PlayIndex playIndex = mediaResource.getPlayIndex();
                    if (playIndex != null) {
                        resolveParams.mExpectedQuality = playIndex.quality;
                    }
                }
            } catch (ResolveException e) {
                // Neither exception is rethrown; both are reported and the method returns null.
                ErrorReporter2.report(e);
            } catch (InterruptedException e2) {
                ErrorReporter2.report(e2);
            }
        }
        return mediaResource;
    }

    /**
     * The flags depend only on mFrom of the main resolve params: "bangumi" gets FLAG_DEFAULT and
     * any other source gets NetworkFlags.getNetworkFlags(). The same value is then written to the
     * given params and to every entry of mResolveParamsArray.
     */
    private void applyFnVal(PlayerParams playParams, ResolveResourceParams resolveParams) {
        if (playParams == null) {
            return;
        }

        int defaultNetworkFlags;
        if (!"bangumi".equals(playParams.videoParams.getResolveParams().mFrom)) {
            defaultNetworkFlags = NetworkFlags.getNetworkFlags();
        } else {
            defaultNetworkFlags = NetworkFlags.FLAG_DEFAULT;
        }

        if (resolveParams != null) {
            resolveParams.mFnVal = defaultNetworkFlags;
        }
        if (playParams.videoParams.mResolveParamsArray != null) {
            for (ResolveResourceParams resolveParam : playParams.videoParams.mResolveParamsArray) {
                resolveParam.mFnVal = defaultNetworkFlags;
            }
        }
    }

    /**
     * The list order is kept when the client is built, so these run after the retry interceptor in
     * the order added.
     */
    private List<Object> buildExtractors(@NonNull ResolveResourceParams resolveParams) {
        List<Object> extractors = new ArrayList<>();
        extractors.add(new ResolveExtraConfigInterceptor(resolveParams.mEnablePlayUrlHttps , resolveParams.mCanProjectionScreen));
        extractors.add(new CachedMediaResolver());
        extractors.add(new FlashMediaResourceInterceptor(resolveParams));
        return extractors;
    }

    private MediaResolver2 buildPlayUrlClient(ResolveResourceParams resolveParams, int timeout) {
        MediaResolver2.Builder builder = new MediaResolver2.Builder(new AccountParamsProvider2())
                .addInterceptor(new RetryMediaResourceInterceptor(timeout));

        List<Object> extractors = buildExtractors(resolveParams);
        if (extractors != null && !extractors.isEmpty()) {
            for (Object extractor : extractors) {
                // Each item is routed by type: MediaResolver3 becomes an interceptor,
                // SegmentResolver becomes a pre-processor, and anything else is skipped without
                // notice.
                if (extractor instanceof  MediaResolver3) {
                    builder.addInterceptor((MediaResolver3) extractor);
                } else if (extractor instanceof SegmentResolver){
                    builder.addPreProcessor((SegmentResolver) extractor);
                }
            }
        }
        return builder.build();
    }

    @Nullable
    private MediaResource resolveDownloaded(Context context, PlayerParams params) {
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        return PlayerRouting.DownloaderRouter.resolveMedia(context, resolveParams.mAvid, resolveParams.mPage,
                resolveParams.mEpisodeId, resolveParams.mSeasonId, resolveParams.mFrom, resolveParams.mLink);
    }
}
