/*
 * Pre-resolves bangumi playback before handing off to the rest of the resolver chain. When the
 * extra carries a positive bangumi id and the params lack either a source string or a positive
 * cid, a lazily created ResourceResolver is run over the params and extra first. The call then
 * passes params, player params and extra on to resolveContext.proceed. A ResolveException from the
 * pre-step is rethrown as ResolveBangumiException.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.biliplayer.features.pgc.bangumi.ResourceResolver;
import tv.danmaku.bili.services.videodownload.exception.ResolveBangumiException;

public class BangumiResourceResolver implements MediaResolver3 {

    private ResourceResolver bangumiResolver;

    @Override
    public MediaResource resolve(ResolveContext resolveContext) throws ResolveException, InterruptedException {
        ResolveMediaResourceParams params = resolveContext.getParams();
        ResolveResourceExtra extra = resolveContext.getExtra();
        // Example: bangumi id 5 with a non-empty source but cid 0 runs the pre-step; the same id
        // with a source and cid 7 skips straight to proceed.
        if(extra.getBangumiId() > 0 &&
                (TextUtils.isEmpty(params.getFrom()) || params.getCid() <= 0)) {
            if(bangumiResolver == null) {
                bangumiResolver = new ResourceResolver();
            }
            try {
                bangumiResolver.resolve(resolveContext.getContext(),
                        params,
                        extra);
            } catch (ResolveException e) {
                // The cause is wrapped when there is one; otherwise only the message is carried
                // over.
                Throwable throwable = e.getCause();
                if(throwable == null)
                    throw new ResolveBangumiException(e.getMessage());
                else
                    throw new ResolveBangumiException(throwable);
            }
        }

        return resolveContext.proceed(params,
                resolveContext.getPlayerParams(),
                extra);
    }
}
