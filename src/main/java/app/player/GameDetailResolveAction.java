/*
 * Turns a game-detail route into a detail intent when the extras carry a positive id, and returns
 * null otherwise.
 */
package app.player;

import android.content.Intent;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class GameDetailResolveAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return resolveIntent(request);
    }

    public Intent resolveIntent(RouteRequest2 request){
        if(request.context != null){
            // A missing id reads as 0, which the check below rejects.
            int gameId = request.extras.getInt("id", 0);
            int sourceFromType = request.extras.getInt("sourceFrom", 0);
            if (gameId > 0) {
                return GameNavigator.createDetailIntent(request.context, gameId);
            }
        }
        return null;
    }
}
