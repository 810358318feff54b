/*
 * FixedWidthTextView whose three constructors assign the player tips-title id, so it can be found
 * by that id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import tv.danmaku.biliplayer.view.FixedWidthTextView;

public class PVTipsTitleText extends FixedWidthTextView {
    public PVTipsTitleText(Context context) {
        super(context);
        initViewId();
    }

    public PVTipsTitleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVTipsTitleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs once the superclass constructor is done, so an android:id from the layout gives way to
     * this id.
     */
    private void initViewId() {
        setId(Ids.player_widget_tips_title);
    }
}
