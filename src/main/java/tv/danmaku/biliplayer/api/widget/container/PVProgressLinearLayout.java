/*
 * LinearLayout holding the player's progress area; all three constructors call initId so the view
 * always carries the player_container_progressbar id.
 */
package tv.danmaku.biliplayer.api.widget.container;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.player.AppResources14;

/**
 * app 播放器容器  progress
 */
public class PVProgressLinearLayout extends LinearLayout {

    public PVProgressLinearLayout(Context context) {
        super(context);
        initId();
    }

    public PVProgressLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initId();
    }

    public PVProgressLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initId();
    }

    private void initId(){
        // Set after super returns, so this id wins over any id declared in the layout XML.
        setId(AppResources14.Ids.player_container_progressbar);
    }
}
