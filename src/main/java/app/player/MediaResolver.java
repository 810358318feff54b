/*
 * Resolves player parameters into a MediaResource, throwing ResolveException when resolution
 * fails.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

public interface MediaResolver {
    MediaResource resolve2(Context context, PlayerParams param, int flags) throws ResolveException;
}
