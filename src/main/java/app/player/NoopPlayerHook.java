/*
 * Player component that prepares nothing: prepare reports success at once and never calls the
 * progress listener.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

/**
 * 无操作的实现
 */
public class NoopPlayerHook implements PlayerComponent {

    @Override
    public boolean prepare(Context context, PlayerParams playerParams, ProgressListener listener) {
        //do nothing
        return true;
    }

}
