/*
 * Component that prepares itself for the given player parameters, reporting progress as a float
 * and returning a boolean result.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public interface PlayerComponent {

    boolean prepare(Context context, PlayerParams param, ProgressListener progressListener);

    interface ProgressListener {
        void onProgress(float Progress);
    }

}
