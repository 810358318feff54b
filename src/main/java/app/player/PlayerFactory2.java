/*
 * Creates a Player for a context and a page selector.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PageSelector;

public interface PlayerFactory2 {

    Player createPlayer(Context context, PageSelector pageSelector);
}
