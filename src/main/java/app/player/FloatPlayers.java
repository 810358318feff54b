/*
 * Stops the floating video player and the floating live player, each only if its router query says
 * it is showing.
 */
package app.player;

import com.bilibili.lib.router.Router;

public class FloatPlayers {

    public static void stopFloatingPlayers() {
        // A null result counts as not showing, so no stop action is sent in that case.
        Boolean isShowing = (Boolean) Router.getGlobal().get("action://main/float-video/is-showing");
        if (isShowing != null && isShowing) {
            Router.getGlobal().get("action://main/float-video/stop");
        }
        isShowing = (Boolean) Router.getGlobal().get("action://live/float-live/is-shown");
        if (isShowing != null && isShowing) {
            Router.getGlobal().get("action://live/float-live/stop");
        }
    }
}
