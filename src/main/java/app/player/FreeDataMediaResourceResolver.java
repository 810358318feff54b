/*
 * Post-processes the live resolver's result so playback can use a free-data URL when a free-data
 * network is active. The parent resolves the resource first. Its single play URL is then passed
 * through a free-data helper, and the rewritten URL is kept only if the helper confirms it is a
 * free-data URL. In every other case the resource is returned exactly as the parent produced it.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import tv.danmaku.android.log.BLog;

public class FreeDataMediaResourceResolver extends LiveMediaResourceResolver {

    @Override
    @Nullable
    public MediaResource resolve2(Context context, PlayerParams pageData, int forcePlayIndex) throws ResolveException {
        MediaResource mediaResource = super.resolve2(context, pageData, forcePlayIndex);

        // The resource passes through unchanged when the parent returned nothing, when it has no
        // play index, or when no free-data network is active.
        if (mediaResource == null || mediaResource.getPlayIndex() == null || !FreeDataUtils.isFreeDataNetworkActive(context)) {
            BLog.d("LiveFreeDataMediaResourceResolver", "resolve(), should Not Process");
            return mediaResource;
        }
        PlayIndex playIndex = mediaResource.getPlayIndex();
        FreeDataHelperImpl helper = new FreeDataHelperImpl();
        BLog.d("LiveFreeDataMediaResourceResolver", "resolve(), playerIndex is null:" + (playIndex == null));
        if (playIndex != null && playIndex.hasSingleUrl()) {
            String oldUrl = playIndex.singleUrl;
            // The rewrite is tentative at this point, and nothing is changed unless the check
            // below accepts it.
            String processedUrl = helper.resolveUrl(context, oldUrl);
            BLog.d("LiveFreeDataMediaResourceResolver", "resolve(), processedUrl:" + (processedUrl));
            // A rewritten URL that the helper does not recognise is discarded, so playback keeps
            // the original single URL.
            if (helper.isFreeDataUrl(context, processedUrl)) {
                playIndex.singleUrl = processedUrl;
                // The single URL and the first segment are updated together so they stay
                // consistent. Any later segments keep their original URLs.
                if (!playIndex.hasNoSegments()) {
                    playIndex.segments.get(0).url = processedUrl;
                }

                // The available period is set to 0 only when the URL has been swapped. Resources
                // that were not rewritten keep their resolved value.
                playIndex.availablePeriodMilli = 0;
                BLog.d("LiveFreeDataMediaResourceResolver", "resolve(), url is valid, isSegmentListEmpty:" + playIndex.hasNoSegments());
            }
        }

        return mediaResource;
    }
}
