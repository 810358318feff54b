/*
 * Prepares by running the player loader with default load params, passing its progress to the
 * listener and logging load errors; prepare returns the loader's boolean result.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

class SpeedTestHook implements PlayerComponent {

    @Override
    public boolean prepare(Context context, PlayerParams playerParams, final ProgressListener listener) {
        final boolean hitCache = PlayerLoaderFactory
                .createLoader()
                .load(context, new LoadParams(), new EmptyPlayerCallback() {
                    @Override
                    public void onProgress(float progress) {
                        super.onProgress(progress);
                        // The listener may be null, and then progress only reaches the base
                        // callback.
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        ErrorLogger2.log(error);
                    }
                });

        return hitCache;
    }
}
