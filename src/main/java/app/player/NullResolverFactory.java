/*
 * Segment resolver factory that never builds one: every call returns null whatever params and play
 * index it gets.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;

public class NullResolverFactory implements SegmentResolverProviderFactory {

    @Nullable
    @Override
    public SegmentResolverHolder.SegmentResolver createSegmentResolver(ResolveResourceParams params, PlayIndex playIndex) {
        return null;
    }
}
