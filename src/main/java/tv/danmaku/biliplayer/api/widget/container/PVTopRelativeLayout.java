/*
 * RelativeLayout for the top of the player; each constructor defers to its RelativeLayout
 * counterpart and then calls initId to fix the id to player_container_top.
 */
package tv.danmaku.biliplayer.api.widget.container;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.player.AppResources14;

/**
 * 容器 顶部
 */
public class PVTopRelativeLayout extends RelativeLayout {

    public PVTopRelativeLayout(@NonNull Context context) {
        super(context);
        initId();
    }

    public PVTopRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initId();
    }

    public PVTopRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initId();
    }

    private void initId(){
        // This call comes last, so the fixed id overrides an android:id from XML.
        setId(AppResources14.Ids.player_container_top);
    }
}
