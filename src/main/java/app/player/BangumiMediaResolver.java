/*
 * Acts as one step in a resolve chain. When the extra names an episode (id > 0) but the params
 * lack a from value or a positive cid, the step first runs a bangumi ResourceResolver over the
 * same params and extra. In every case it then calls proceed with those objects to run the next
 * step. A ResolveException from the bangumi step stops the chain and is rethrown as a
 * ResolveBangumiException.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.bangumi.service.videodownload.exception.ResolveBangumiException;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.biliplayer.features.pgc.bangumi.ResourceResolver;

public class BangumiMediaResolver implements MediaResolver3 {
    /**
     * Created lazily on first need and reused on later calls to this instance.
     */
    private ResourceResolver bangumiHelper;

    @Override
    public MediaResource resolve(ResolveContext resolveContext) throws ResolveException, InterruptedException {
        ResolveMediaResourceParams resolveParams = resolveContext.getParams();
        ResolveResourceExtra extra = resolveContext.getExtra();

        // For example, episode 5 with from "pgc" and cid 0 needs the bangumi step. Episode 0 never
        // does, whatever from and cid hold.
        boolean needBangumi = extra.getEpisodeId() > 0 && (
                TextUtils.isEmpty(resolveParams.getFrom()) || resolveParams.getCid() <= 0);
        if (needBangumi) {
            if (bangumiHelper == null)
                bangumiHelper = new ResourceResolver();
            try {
                bangumiHelper.resolve(
                        resolveContext.getContext(),
                        resolveParams,
                        extra);
            } catch (ResolveException e) {
                // Wraps the underlying cause when one exists, and otherwise only the message.
                Throwable cause = e.getCause();
                if (cause == null)
                    throw new ResolveBangumiException(e.getMessage());
                else
                    throw new ResolveBangumiException(cause);
            }
        }
        return resolveContext.proceed(resolveParams,
                resolveContext.getPlayerParams(),
                extra);
    }
}
