/*
 * Hook that is run with player params and reports progress and completion through
 * InterceptCallback.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public interface PlayerInterceptor {

    interface InterceptCallback {

        void onProgress(float progress);

        void onComplete();
    }

    boolean intercept(Context context, PlayerParams playerParams, InterceptCallback callback);
}
