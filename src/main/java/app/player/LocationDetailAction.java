package app.player;

import android.content.Intent;
import android.net.Uri;

import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://following/lbs-details: a dynamic's location ("PoiInfo") opens in a map, at its
 * coordinates and under its title.
 */
public class LocationDetailAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        PoiInfo poi = request.extras == null ? null : (PoiInfo) request.extras.getParcelable("PoiInfo");
        if (poi == null || poi.location == null) {
            return null;
        }
        Uri uri = Uri.parse("geo:" + poi.location.lat + "," + poi.location.lng + "?q=" + Uri.encode(poi.title));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(request.context.getPackageManager()) != null) {
            request.context.startActivity(intent);
        }
        return null;
    }
}
