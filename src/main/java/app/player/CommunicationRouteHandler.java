/*
 * Router action that builds the communication menu item only when the request carries an Activity
 * context; any other context gives null.
 */
package app.player;

import android.app.Activity;

import com.bilibili.bplus.im.communication.IMMenuItem;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class CommunicationRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return createCommunication(request);
    }

    public IMMenuItem createCommunication(RouteRequest2 request) {
        IMMenuItem imMenuItem = null;
        if (request.context instanceof Activity) {
            imMenuItem = new IMMenuItem(request.context);
        }
        return imMenuItem;
    }
}
