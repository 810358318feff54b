/*
 * Base for overlay controllers that also take playback and ad-icon calls and report their seek
 * bar's window position, inner width and left padding.
 */
package tv.danmaku.biliplayer.context.controller;

import app.player.AdIconUpdater;
import app.player.BaseOverlayController;
import app.player.PlaybackControl;

public abstract class SeekableControllerWidget extends BaseOverlayController
        implements PlaybackControl, AdIconUpdater {
    public abstract void getSeekBarLocation(int[] position);

    public abstract int getSeekBarWidth();

    public abstract int getSeekBarPaddingLeft();
}
