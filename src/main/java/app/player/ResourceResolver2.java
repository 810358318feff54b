/*
 * Resolves resource params for a given play scene into an integer result.
 */
package app.player;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public interface ResourceResolver2 {

    int resolve(ResolveResourceParams params, int playScene);
}
