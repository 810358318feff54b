/*
 * End page view that also reports the player screen mode it is for.
 */
package tv.danmaku.biliplayer.features.endpage;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public interface ScreenModeEndPageView<T> extends EndPageView<T> {

    PlayerScreenMode getScreenMode();
}
