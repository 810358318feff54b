/*
 * Fetches a segment description from ResolveApi.resolveSegment2, using the context's params and
 * their play-index name, and parses the text into a new Segment.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.resolve.ResolveApi;
import com.bilibili.lib.media.resource.Segment;

import org.json.JSONObject;

public final class LuaSegmentResolver implements SegmentResolver {
    @Override
    public Segment resolve(SegmentResolveContext context) throws ResolveException {
        // Starts from the segment already on the context, which is returned unchanged when the API
        // gives back null or an empty string.
        Segment segment = context.getSegment();
        try {
            String result = ResolveApi.resolveSegment2(context.getContext(), context.getParams(), context.getParams().getPlayIndexName());
            if (!TextUtils.isEmpty(result)) {
                segment = new Segment();
                segment.fromJson(new JSONObject(result));
            }
            return segment;
        } catch (Exception e) {
            MediaLog.warnWithCause("LuaSegmentInterceptor", "resolve segment error", e);
            throw new ResolveException(e);
        }
    }
}
