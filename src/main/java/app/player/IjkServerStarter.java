/*
 * Starts the IJK media server only when the player-state check allows it, running that check on a
 * background thread and the start call on the UI thread.
 */
package app.player;

import android.content.Context;

import bolts.Task;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkServerStarter {
    public static void startIjkServer(final Context context) {
        // The check's result is negated, so the background task yields true when the server may
        // start.
        Task.callInBackground(() -> !PlayerStateHelper.shouldBlockIjkServer()).continueWith(task -> {
            if (task.isCompleted() && (Boolean) task.getResult()) {
                IjkMediaPlayer.startIjkServer(null, context);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

}
