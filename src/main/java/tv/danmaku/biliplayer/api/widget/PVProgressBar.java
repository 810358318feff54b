/*
 * HighEnergySeekBar that each constructor tags with the player progress-bar id, so it can be
 * looked up by that id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import tv.danmaku.biliplayer.view.HighEnergySeekBar;

public class PVProgressBar extends HighEnergySeekBar {
    public PVProgressBar(Context context) {
        super(context);
        initViewId();
    }

    public PVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs once the superclass constructor finishes, so any id from the layout XML is overwritten.
     */
    private void initViewId() {
        setId(Ids.player_widget_progressbar);
    }
}
