package app.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

/**
 * A view that plays a live room by itself (the float window's player): from params, or by taking
 * over the shared player's state, with drags and taps handed to its listeners.
 */
public abstract class LivePlayerView extends FrameLayout implements PlayerHost {

    public LivePlayerView(Context context) {
        super(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setup(PlayerParams playerParams, IntEventCallback listener);

    public abstract void bind(PlayerState sharingBundle, IntEventCallback listener);

    public abstract void resume();

    public abstract void pause();

    /**
     * The visibility of the player's tips: taps are off while they show.
     */
    public abstract void setTapEnable(int visibility);

    public abstract void release();

    public abstract void sendEvent(String event, Object... data);

    public abstract void setOnTouchHandler(TouchListener touchHandler);

    public abstract void setOnTapListener(TapListener tapListener);
}
