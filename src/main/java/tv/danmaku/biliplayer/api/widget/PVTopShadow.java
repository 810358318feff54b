/*
 * Plain view used as the top background, given the player top-background id by every constructor
 * so the player can find it.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.player.AppResources14.Ids;

public class PVTopShadow extends View {
    public PVTopShadow(Context context) {
        super(context);
        initViewId();
    }

    public PVTopShadow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVTopShadow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after View's constructor has applied the attributes, so any layout android:id is
     * replaced.
     */
    private void initViewId() {
        setId(Ids.player_widget_top_bg);
    }
}
