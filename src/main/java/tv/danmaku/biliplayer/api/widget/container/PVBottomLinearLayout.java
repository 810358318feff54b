/*
 * Bottom player container: a LinearLayout that gives itself a fixed id from AppResources14.Ids in
 * each of its three constructors, so code can find it by that id however it was created.
 */
package tv.danmaku.biliplayer.api.widget.container;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.player.AppResources14;

/**
 * 播放器容器 底部
 */
public class PVBottomLinearLayout extends LinearLayout {

    public PVBottomLinearLayout(@NonNull Context context) {
        super(context);
        initId();
    }

    public PVBottomLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initId();
    }

    public PVBottomLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initId();
    }

    private void initId(){
        // Runs after super, so any android:id given in XML is overwritten.
        setId(AppResources14.Ids.player_container_bottom);
    }
}
