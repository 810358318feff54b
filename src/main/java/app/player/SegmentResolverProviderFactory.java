/*
 * Creates a SegmentResolver for the given resolve parameters and PlayIndex.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;

public interface SegmentResolverProviderFactory {
    SegmentResolverHolder.SegmentResolver createSegmentResolver(ResolveResourceParams resolveResourceParams, PlayIndex playIndex);
}
