/*
 * Static hook points for player events. Every method here has an empty body, and onSupportCheck
 * always returns true, so a support check never fails through it.
 */
package app.player;

import android.content.Context;
import android.os.Handler;

public abstract class PlayerCallbacks {

    public static void onStart(Player player) {
    }

    public static void onHandlerChanged(Player player, Handler handler) {

    }

    public static void onInterceptorFactoryChanged(Player playb, InterceptorFactory interceptorFactory) {

    }

    public static boolean onSupportCheck(Player player, Context context) {
        return true;
    }

    public static void onReset(Player player) {

    }

    public static void onSeek(Player player, int pos) {

    }
}
