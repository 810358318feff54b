/*
 * Router action that shows the shared live float window using PlayerParams taken from the request
 * extras.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class RouteFloatPlayerHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return openPlayer(request);
    }

    public Boolean openPlayer(RouteRequest2 request) {
        if (request != null) {
            // Returns false without showing anything when the request is null or the extras hold
            // no parcelable params under this key.
            PlayerParams playerParams = request.extras.getParcelable("bundle_key_float_live_player_params");
            if (playerParams == null) {
                return false;
            }
            LiveFloatWindow.getInstance().show(playerParams);
            return true;
        }
        return false;
    }
}
