/*
 * Defines a segment resolver and the context it receives: a resolver either returns a Segment
 * itself or calls proceed with a SegmentInfo to let the next resolver handle it.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.Segment;

public interface SegmentResolver {

    Segment resolve(SegmentResolveContext context) throws ResolveException;

    interface SegmentResolveContext {
        Segment getSegment();

        Segment proceed(SegmentInfo params) throws ResolveException;

        Context getContext();

        SegmentInfo getParams();
    }
}
