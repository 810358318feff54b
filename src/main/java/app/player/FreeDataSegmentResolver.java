/*
 * Rewrites a resolved segment's URL to its free-data form: the segment is first resolved down the
 * chain, then, when the service reports free data enabled, the URL is transformed and kept only if
 * the manager accepts it.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.Segment;

import tv.danmaku.android.log.BLog;

/**
 * segment维度的免流
 */
public class FreeDataSegmentResolver implements SegmentResolver {

    private FreeDataService freeDataService;

    public FreeDataSegmentResolver(FreeDataService freeDataService) {
        this.freeDataService = freeDataService;
    }

    @Override
    public Segment resolve(SegmentResolveContext segmentResolveContext) throws ResolveException {
        Segment segment = segmentResolveContext.proceed(segmentResolveContext.getParams()); //获取到segemnt段
        Context context = segmentResolveContext.getContext();
        //如果服务不可以,直接不做处理.
        if (freeDataService != null && freeDataService.isFreeDataEnabled(context)) {
            try {
                String url = segment.url;
                String freeDataUrl = freeDataService.resolveUrl(context, url);
                // The play index's availablePeriodMilli is zeroed whenever a transform is
                // attempted, even when the transformed URL is then rejected.
                segmentResolveContext.getParams().getPlayIndex().availablePeriodMilli = 0L;
                if (FreeDataUtils.isFreeDataUrlAllowed(context, freeDataUrl)) {
                    segment.url = freeDataUrl;
                } else if (freeDataService.isForceFreeData()) {
                    //强制免流时,不返回无法免流的url
                    segment.url = "";
                }
            } catch (Exception e) {
                // Any failure, a null segment included, is only logged, and the segment is
                // returned with whatever changes were made before the throw.
                BLog.e(e.getMessage());
            }
        }
        return segment;
    }
}
