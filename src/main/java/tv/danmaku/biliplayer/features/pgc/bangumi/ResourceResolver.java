package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.okretro.ServiceGenerator;

import java.util.List;

/**
 * Completes an episode's params from its source list: the cid and the site go into the params,
 * the avid and the raw vid into the extra. The source of the params' site is taken when the list
 * has one, else the first.
 */
public class ResourceResolver {

    public void resolve(Context context, ResolveMediaResourceParams params, ResolveResourceExtra extra)
            throws ResolveException {
        List<BiliBangumiSource> sources;
        try {
            sources = BaseDataApiResoponse.extractResult(ServiceGenerator.createService(BangumiApiService2.class)
                    .getSourceList(String.valueOf(extra.getEpisodeId())).execute());
        } catch (Exception e) {
            throw new ResolveException("episode source request failed", e);
        }
        if (sources == null || sources.isEmpty()) {
            throw new ResolveException("episode " + extra.getEpisodeId() + " has no source");
        }
        BiliBangumiSource source = sources.get(0);
        for (BiliBangumiSource candidate : sources) {
            if (candidate.from != null && candidate.from.equals(params.getFrom())) {
                source = candidate;
            }
        }
        params.setCid(source.cid);
        params.setFrom(source.from);
        extra.setAvid(source.avid);
        extra.setRawVid(source.vid);
    }
}
