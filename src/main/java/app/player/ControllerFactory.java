/*
 * Ignores its context and page arguments and returns a new ResolveController on each call.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PageSelector;

public class ControllerFactory implements PlayerFactory2 {
    @Override
    public Player createPlayer(Context context, PageSelector pageSelector) {
        return new ResolveController();
    }
}
