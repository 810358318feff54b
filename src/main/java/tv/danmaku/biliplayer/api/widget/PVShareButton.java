/*
 * Tintable image view that every constructor tags with the player share id, so it can be located
 * by that id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import com.bilibili.magicasakura.widgets.TintImageView;

public class PVShareButton extends TintImageView {
    public PVShareButton(Context context) {
        super(context);
        initViewId();
    }

    public PVShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after the superclass constructor, so an android:id from the layout is replaced.
     */
    private void initViewId() {
        setId(Ids.player_widget_share);
    }
}
