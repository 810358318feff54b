package app.player;

import android.content.Intent;

import com.bilibili.bplus.following.detail.FollowingDetailActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://following/space-card-report: a card of a space's dynamics tab opens its dynamic's
 * detail page, with the request's extras.
 */
public class DynamicDetailAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        if (request.context == null) {
            return null;
        }
        Intent intent = new Intent(request.context, FollowingDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (request.extras != null) {
            intent.putExtras(request.extras);
        }
        request.context.startActivity(intent);
        return null;
    }
}
