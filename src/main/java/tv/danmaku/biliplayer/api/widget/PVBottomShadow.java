/*
 * Plain view used as the bottom background, given the player bottom-background id by every
 * constructor so the player can find it.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.player.AppResources14.Ids;

public class PVBottomShadow extends View {
    public PVBottomShadow(Context context) {
        super(context);
        initViewId();
    }

    public PVBottomShadow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVBottomShadow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after View's constructor has applied the attributes, so the fixed id overrides any
     * layout android:id.
     */
    private void initViewId() {
        setId(Ids.player_widget_bottom_bg);
    }
}
