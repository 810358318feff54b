/*
 * Resolves a MediaResource for the given player params and quality, and signals failure with
 * ResolveException.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public interface MediaResolver4 {

    MediaResource resolve(Context context, PlayerParams playerParams, int quality) throws ResolveException;
}
