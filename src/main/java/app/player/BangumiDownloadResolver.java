/*
 * Before a downloaded entry is resolved, fills in its season-episode source from the resolve
 * context. It then passes resolving on through context.proceed with the context's own params,
 * unchanged.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.season.BangumiSource;

public class BangumiDownloadResolver implements MediaResolver3 {
    private VideoDownloadEntry entry;

    public BangumiDownloadResolver(VideoDownloadEntry entry) {
        this.entry = entry;
    }

    @Override
    public MediaResource resolve(MediaResolver3.ResolveContext context) throws ResolveException, InterruptedException {
        // The source is attached only for season-episode entries with a positive bangumi id and a
        // positive expected quality; otherwise the entry is left as it is. Each qualifying call
        // replaces any source set by an earlier call.
        if (entry instanceof VideoDownloadSeasonEpEntry
                && context.getExtra().getBangumiId() > 0L
                && context.getParams().getExpectedQuality() > 0) {
            BangumiSource source = new BangumiSource();
            source.cid = context.getParams().getCid();
            source.website = context.getParams().getFrom();
            source.avId = context.getExtra().getAvid();
            source.sourceId = String.valueOf(context.getExtra().getEpisodeId());
            ((VideoDownloadSeasonEpEntry) entry).source = source;
        }
        return context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
    }
}
