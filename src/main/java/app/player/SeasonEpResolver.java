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

    /**
     * For a season-episode entry whose season and episode ids are both positive, builds a source
     * from the request and sets it on the entry in place. Resolution always continues down the
     * chain.
     */
    @Override
    public MediaResource resolve(ResolveContext c) throws ResolveException, InterruptedException {
        if (entry instanceof VideoDownloadSeasonEpEntry
                && c.getExtra().getSeasonId() > 0
                && c.getParams().getEpId() > 0) {
            BangumiSource source = new BangumiSource();
            source.cid = c.getParams().getCid();
            source.website = c.getParams().getWebsite();
            source.webvideoId = c.getExtra().getWebvideoId();
            source.avId = c.getExtra().getAvId();
            ((VideoDownloadSeasonEpEntry) entry).source = source;
        }
        return c.proceed(c.getParams(), c.getPlayerParams(), c.getExtra());
    }
}
