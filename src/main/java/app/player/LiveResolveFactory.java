/*
 * Picks the segment resolver: params whose mFrom is "live" or "vupload" get a
 * FreeDataPlayIndexResolver built with true, and all others get NullResolverFactory's resolver.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;

public class LiveResolveFactory extends NullResolverFactory {

    @Nullable
    @Override
    public SegmentResolverHolder.SegmentResolver createSegmentResolver(ResolveResourceParams params, PlayIndex index) {
        return this.isLiveSource(params) ? new FreeDataPlayIndexResolver(params, index, true) : super.createSegmentResolver(params, index);
    }

    private boolean isLiveSource(ResolveResourceParams params) {
        // Calling equals on the literals means a null mFrom simply counts as not live.
        String from = params.mFrom;
        return "live".equals(from) || "vupload".equals(from);
    }
}
