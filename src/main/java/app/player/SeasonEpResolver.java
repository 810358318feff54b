/*
 * A resolver step for season episode download entries. When the extra carries positive bangumi and
 * episode ids, it fills a BangumiSource on the entry from the cid, source site, raw vid and avid.
 * It then passes the call on with unchanged params.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.season.BangumiSource;

public class SeasonEpResolver implements MediaResolver3 {
    private VideoDownloadEntry entry;

    public SeasonEpResolver(VideoDownloadEntry entry) {
        this.entry = entry;
    }

    @Override
    public MediaResource resolve(ResolveContext c) throws ResolveException, InterruptedException {
        // For other entry types, or for a zero or negative id, the entry is left as it is, but the
        // chain still proceeds.
        if (entry instanceof VideoDownloadSeasonEpEntry
                && c.getExtra().getBangumiId() > 0
                && c.getExtra().getEpisodeId() > 0) {
            BangumiSource source = new BangumiSource();
            source.cid = c.getParams().getCid();
            source.website = c.getParams().getFrom();
            source.webvideoId = c.getExtra().getRawVid();
            source.avId = c.getExtra().getAvid();
            ((VideoDownloadSeasonEpEntry) entry).source = source;
        }
        return c.proceed(c.getParams(), c.getPlayerParams(), c.getExtra());
    }
}
