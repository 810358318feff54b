/*
 * Image view that each of its three constructors tags with the player back-button id, whether it
 * is built in code or inflated from XML.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

public class PVBackButton extends AppCompatImageView {
    public PVBackButton(Context context) {
        super(context);
        initViewId();
    }

    public PVBackButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVBackButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after the superclass constructor has read the attributes, so any android:id in the
     * layout is overwritten.
     */
    private void initViewId() {
        setId(Ids.player_widget_back);
    }
}
