package app.player;

import android.content.Context;

import bolts.Task;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkServerStarter {
    /**
     * Starts the ijk server with a null first argument, gated by the negated
     * PlayerStateHelper.shouldBlockIjkServer() check in the first lambda.
     */
    public static void startIjkServer(final Context context) {
        Task.a(() -> !PlayerStateHelper.shouldBlockIjkServer()).a(task -> {
            if (task.c() && (Boolean) task.f()) {
                IjkMediaPlayer.startIjkServer(null, context);
            }
            return null;
        }, Task.b);
    }

}
