package app.player;

import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.following.lbs.LocationDetailsActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://following/lbs-details: a dynamic's location ("PoiInfo") opens its place's page,
 * LocationDetailsActivity, which lists the dynamics posted there.
 */
public class LocationDetailAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        if (request.extras == null || request.extras.getParcelable("PoiInfo") == null) {
            return null;
        }
        Intent intent = new Intent(request.context, LocationDetailsActivity.class)
                .putExtras(new Bundle(request.extras)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        request.context.startActivity(intent);
        return null;
    }
}
