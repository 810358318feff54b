/*
 * Upgrades a resolved segment's URL to HTTPS when the play index named in the segment info needs
 * it; URLs already on HTTPS are left as they are.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.Segment;

/**
 * segment的url处理成https
 */
public class HttpsSegmentResolver implements SegmentResolver {
    @Override
    public Segment resolve(SegmentResolveContext context) throws ResolveException {
        SegmentInfo params = context.getParams();
        // Resolved first, so the upgrade applies to the URL the rest of the chain produced.
        Segment segment = context.proceed(params);
        //https化
        if (HttpsUrlUtils.needsHttps(params.getPlayIndexName())) {
            String url = segment.url;
            if (!HttpsUrlUtils.isHttps(url)) {
                segment.url = HttpsUrlUtils.toHttps(segment.url);
            }
        }
        return segment;
    }
}
