/*
 * Wraps the SegmentResolver interface, which turns a segment id into a Segment and may throw
 * ResolveException.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.Segment;

/**
 * 分段解析的包装类
 */
public class SegmentResolverHolder {
    public interface SegmentResolver {
        Segment resolve(Context context, int segmentId) throws ResolveException;
    }
}
