/*
 * Circular image view whose constructors give it the player ad-icon id, so player code can look it
 * up by that id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import com.bilibili.lib.ui.CircleImageView;

public class PVAdIcon extends CircleImageView {
    public PVAdIcon(Context context) {
        super(context);
        init();
    }

    public PVAdIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PVAdIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor after the superclass is built, so it replaces any id from
     * layout XML. An override in a subclass runs before that subclass's own fields are set.
     */
    protected void init() {
        setId(Ids.player_widget_ad);
    }
}
