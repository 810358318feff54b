/*
 * Image view whose three constructors all assign the player play-button id, so the button can be
 * found by that id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

public class PVPlayButton extends AppCompatImageView {
    public PVPlayButton(Context context) {
        super(context);
        initViewId();
    }

    public PVPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after the superclass constructor, so an android:id from the layout is replaced.
     */
    private void initViewId() {
        setId(Ids.player_widget_play);
    }
}
