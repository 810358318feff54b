/*
 * Fetches raw media resource JSON through ResolveApi.resolveMediaResource2, parses it into a
 * MediaResource, checks that it can be played and tags it with the current network type. Fetch
 * failures that are not already ResolveExceptions are wrapped in ResolveMediaSourceException.
 * Parse and validation failures are reported as ResolveJsonException with codes 1 to 4.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveJsonException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.resolve.ResolveApi;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONObject;

public final class NetworkMediaResolver implements MediaResolver3 {
    @Override
    public MediaResource resolve(MediaResolver3.ResolveContext context) throws ResolveException {
        String rawResourceJson;
        try {
            rawResourceJson = ResolveApi.resolveMediaResource2(context.getContext(), context.getParams(),
                    context.getPlayerParams(), context.getExtra());
        } catch (ResolveException e) {
            throw e;
        } catch (Exception e) {
            throw new ResolveMediaSourceException(e);
        }

        try {
            if (TextUtils.isEmpty(rawResourceJson)) {
                throw new ResolveJsonException("raw media resource is null", 1);
            }
            final MediaResource resource = new MediaResource();
            resource.fromJson(new JSONObject(rawResourceJson));
            // A resource that has a DASH resource passes both checks even when it is not playable
            // or has no vod index; without one, it must be playable and have a non-empty vod
            // index.
            if (!resource.isPlayable() && resource.getDashResource() == null) {
                throw new ResolveJsonException("media resource is not playable", 2);
            }
            if ((resource.vodIndex == null || resource.vodIndex.isEmpty())
                    && resource.getDashResource() == null) {
                throw new ResolveJsonException("vod index is empty", 3);
            }
            resource.networkType = NetworkUtils4.getNetworkType(context.getContext());
            return resource;
        } catch (ResolveException e) {
            throw e;
        } catch (Exception e) {
            throw new ResolveJsonException(e, 4);
        }
    }
}
