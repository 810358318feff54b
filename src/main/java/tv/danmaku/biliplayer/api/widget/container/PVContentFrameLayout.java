/*
 * FrameLayout for the player's content area; every constructor ends in initId, which stamps the
 * player_container_content id from AppResources14.Ids onto the view.
 */
package tv.danmaku.biliplayer.api.widget.container;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.AppResources14;

/**
 * app播放器容器 content
 */
public class PVContentFrameLayout extends FrameLayout {

    public PVContentFrameLayout(@NonNull Context context) {
        super(context);
        initId();
    }

    public PVContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initId();
    }

    public PVContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initId();
    }

    private void initId(){
        // Because it runs after the superclass reads attrs, an android:id from XML never survives.
        setId(AppResources14.Ids.player_container_content);
    }
}
