/*
 * RelativeLayout that, in each of its three constructors, calls initId to assign the fixed
 * player_container_constraint id, whether it is built in code or inflated.
 */
package tv.danmaku.biliplayer.api.widget.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.player.AppResources14;

/**
 * 容器  contraint
 */
public class PVConstraintRelativeLayout extends RelativeLayout {

    public PVConstraintRelativeLayout(Context context) {
        super(context);
        initId();
    }

    public PVConstraintRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initId();
    }

    public PVConstraintRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initId();
    }

    private void initId(){
        // Called after super, so this id replaces one set from XML attributes.
        setId(AppResources14.Ids.player_container_constraint);
    }
}
