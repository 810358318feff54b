/*
 * Returns a new MediaResourceLoader on each call; the context and page selector are not used.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PageSelector;

public class MediaLoaderProvider implements PlayerFactory2 {

    @Override
    public Player createPlayer(Context context, PageSelector selector) {
        return new MediaResourceLoader();
    }
}
