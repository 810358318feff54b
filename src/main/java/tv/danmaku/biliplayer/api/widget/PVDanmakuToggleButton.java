/*
 * Tintable image view that every constructor tags with the player danmaku-toggle id, so the player
 * can find the toggle however it was created.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import com.bilibili.magicasakura.widgets.TintImageView;

public class PVDanmakuToggleButton extends TintImageView {
    public PVDanmakuToggleButton(Context context) {
        super(context);
        initViewId();
    }

    public PVDanmakuToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVDanmakuToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after TintImageView's constructor, so any layout android:id is overwritten by the fixed
     * one.
     */
    private void initViewId() {
        setId(Ids.player_widget_danmaku_toggle);
    }
}
