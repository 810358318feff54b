/*
 * Builds a DanmakuDataStore from a context and player params, with a flag saying whether
 * interaction is required.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;

public interface DanmakuFactory {

    DanmakuDataStore create(Context context, PlayerParams playerParams, boolean interactionRequired);
}
