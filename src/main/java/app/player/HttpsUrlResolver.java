/*
 * After the chain resolves a media resource, upgrades its play index's single URL and each segment
 * URL to HTTPS, but only when the index's from value needs it; URLs already on HTTPS are kept.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

import java.util.ArrayList;

/**
 * 资源的 Https 置换
 */
public class HttpsUrlResolver implements MediaResolver3 {
    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        // Proceeds first, so the conversion applies to the resource that later interceptors
        // returned.
        MediaResource resource = context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
        //判断是否可以进行https转换
        if (HttpsUrlUtils.needsHttps(resource.getPlayIndex().from)) {
            String singleUrl = resource.getPlayIndex().singleUrl;
            //https化
            if (!HttpsUrlUtils.isHttps(resource.getPlayIndex().singleUrl)) {
                resource.getPlayIndex().singleUrl = HttpsUrlUtils.toHttps(singleUrl);
            }
            //https 化 SegmentList url
            ArrayList<Segment> segmentList = resource.getPlayIndex().segments;
            // A null or empty segment list skips the loop, and then only the single URL is
            // upgraded.
            if (segmentList != null && segmentList.size() > 0) {
                int segmentSize = segmentList.size();
                for (int i = 0; i < segmentSize; i++) {
                    String url = segmentList.get(i).url;
                    if (!HttpsUrlUtils.isHttps(url)) {
                        segmentList.get(i).url = HttpsUrlUtils.toHttps(url);
                    }
                }
            }
        }
        return resource;
    }
}
