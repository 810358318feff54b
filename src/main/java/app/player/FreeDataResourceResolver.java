/*
 * Resolves a video whose mVid is itself the media URL into a one-item VOD resource. It switches to
 * a free-data URL when the free-data service allows it. Nothing is fetched, and the flags argument
 * is not read.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.lib.media.resource.VodIndex;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class FreeDataResourceResolver implements MediaResolver4 {
    @Override
    public MediaResource resolve(Context context, PlayerParams params, int flags) throws ResolveException {
        MediaResource res = buildVodResource(params.videoParams.getResolveParams());
        PlayIndex playIndex = res.getPlayIndex();
        if (playIndex != null) {
            // The URL is swapped only when free data is playable and the rewritten URL is
            // confirmed free; otherwise the original mVid stays.
            if (FreeDataPlayerUtils.isFreeDataPlayable(context)) {
                String freeDataUrl = FreeDataPlayerUtils.getFreeDataUrl(context, playIndex.singleUrl);
                if (FreeDataPlayerUtils.isMediaUrlFree(context, freeDataUrl)) {
                    playIndex.singleUrl = freeDataUrl;
                }
            }
            // Exactly one segment is added, holding whichever URL was chosen above.
            Segment segment = new Segment(playIndex.singleUrl);
            playIndex.segments.add(segment);
        }
        return res;
    }

    private MediaResource buildVodResource(ResolveResourceParams params) {
        MediaResource resource = new MediaResource();
        resource.vodIndex = new VodIndex();
        PlayIndex playIndex = new PlayIndex();
        playIndex.from = "vupload";
        // mVid is stored as the play URL as it is, so a null mVid gives a null URL.
        playIndex.singleUrl = params.mVid;
        playIndex.typeTag = null;
        playIndex.description = null;
        resource.vodIndex.videoList.add(playIndex);
        return resource;
    }
}
