/*
 * Router action that opens the notifications screen with a "type" extra set to a string resource
 * id. It needs only a context, not extras, and returns null.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.privateletter.notification.NotificationsActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class NotificationsRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return openNotifications(request);
    }

    public String openNotifications(RouteRequest2 request) {
        if (request != null) {
            Context context = request.context;
            if (context != null) {
                Intent intent = new Intent(context, NotificationsActivity.class);
                // This bundle is new and empty, so none of the request's extras are forwarded.
                Bundle bd = new Bundle();
                intent.putExtra("type", AppResources9.string.notification_up);
                intent.putExtras(bd);
                context.startActivity(intent);
            }
        }
        return null;
    }
}
