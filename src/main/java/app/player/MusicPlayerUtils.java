/*
 * Asks the music player through global router actions whether it is playing, and stops it,
 * catching failures from the router calls.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class MusicPlayerUtils {
    public static void pauseMusicIfPlaying(Context context) {
        // Playback is stopped, not paused, through the playstop action.
        if (isMusicPlaying(context)) {
            stopMusic(context);
        }
    }

    public static boolean isMusicPlaying(Context context) {
        boolean result = false;
        try {
            // Any failure, including a null or non-Boolean result, is caught and read as not
            // playing.
            result = (Boolean) Router.getGlobal().withContext(context).get("action://music/playerstate");
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static void stopMusic(Context context) {
        try {
            Router.getGlobal().withContext(context).get("action://music/playstop");
        } catch (Exception e) {
            // Errors are reported, not rethrown.
            ErrorReporter2.report(e);
        }
    }
}
