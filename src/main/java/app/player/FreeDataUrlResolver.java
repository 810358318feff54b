/*
 * Applies free data to a whole media resource: it flags the request extra before resolution, lets
 * the chain resolve, then swaps the play index's single URL for its free-data form when the
 * transformed URL is allowed. Indexes without a single URL are left untouched here.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import tv.danmaku.android.log.BLog;

/**
 * 免流处理, 只针对playIndex生效.
 */
public class FreeDataUrlResolver implements MediaResolver3 {

    private FreeDataService freeDataService;

    public FreeDataUrlResolver(FreeDataService freeDataService) {
        this.freeDataService = freeDataService;
    }

    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {

        // Set before proceed so the downstream resolution already sees the free-data flag.
        applyFreeDataExtra(context.getContext(), context.getExtra());
        MediaResource resource = context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
        Context applicationContex = context.getContext();
        if (freeDataService != null && freeDataService.isFreeDataEnabled(applicationContex)) {
            try {
                PlayIndex playIndex = resource.getPlayIndex();
                if (playIndex != null && playIndex.hasSingleUrl()) {
                    String freeDataUrl = freeDataService.resolveUrl(applicationContex, playIndex.singleUrl);

                    if (FreeDataUtils.isFreeDataUrlAllowed(applicationContex, freeDataUrl)) {
                        playIndex.singleUrl = freeDataUrl;
                        // When segments exist, segment 0 gets the same URL as singleUrl so the two
                        // stay equal.
                        if (!playIndex.hasNoSegments()) {
                            playIndex.segments.get(0).url = freeDataUrl;
                        }
                        playIndex.availablePeriodMilli = 0L;
                    }
                }
            } catch (Exception e) {
                // Failures, a null resource included, are logged and the resource is returned as
                // it stands.
                BLog.e(e.getMessage());
            }
        }
        return resource;
    }

    /**
     * 针对联通卡用户增加额外参数
     */
    private void applyFreeDataExtra(Context context, ResolveResourceExtra extra) {
        // True only for the three U_CARD order types while on a mobile network; in every other
        // case the flag is set to false.
        extra.setFreeData(FreeDataUtils.isUnicomCardUser(context) && FreeDataUtils.isMobileNetwork());
    }
}
