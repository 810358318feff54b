/*
 * Tintable image view whose constructors assign the player settings id, so the player can find the
 * settings button by id.
 */
package tv.danmaku.biliplayer.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.AppResources14.Ids;

import com.bilibili.magicasakura.widgets.TintImageView;

public class PVSettingsButton extends TintImageView {
    public PVSettingsButton(Context context) {
        super(context);
        initViewId();
    }

    public PVSettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId();
    }

    public PVSettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewId();
    }

    /**
     * Runs after TintImageView's constructor, so any android:id from the layout is overwritten.
     */
    private void initViewId() {
        setId(Ids.player_widget_settings);
    }
}
