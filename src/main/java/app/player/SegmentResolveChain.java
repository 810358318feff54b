/*
 * Runs a segment request through an ordered list of SegmentResolvers as a chain of responsibility:
 * proceed wraps the next position in a new chain and gives it to the resolver at the current
 * index. The Android context stays fixed along the chain, while each step may pass a new
 * SegmentInfo.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.Segment;

import java.util.List;

public final class SegmentResolveChain implements SegmentResolver.SegmentResolveContext {
    private final int index;
    private final List<SegmentResolver> resolvers;
    private Context context;
    private SegmentInfo params;

    public SegmentResolveChain(int index, List<SegmentResolver> resolvers, Context context, SegmentInfo params) {
        this.index = index;
        this.resolvers = resolvers;
        this.context = context;
        this.params = params;
    }

    @Override
    public Segment getSegment() {
        // Read from the current SegmentInfo, so it reflects whatever params the previous step
        // passed to proceed.
        return params.getSegment();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public SegmentInfo getParams() {
        return params;
    }

    @Override
    public Segment proceed(SegmentInfo params) throws ResolveException {
        // A proceed from the last resolver runs past the list and fails with AssertionError rather
        // than a ResolveException.
        if (index >= resolvers.size()) {
            throw new AssertionError();
        }

        SegmentResolveChain chain = new SegmentResolveChain(index + 1, resolvers, context, params);
        SegmentResolver interceptor = resolvers.get(index);
        return interceptor.resolve(chain);
    }

    public Segment resolveNext() throws ResolveException {
        return proceed(this.params);
    }
}
