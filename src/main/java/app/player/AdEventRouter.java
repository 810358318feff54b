/*
 * Reports ad exposure and click events to a router action by copying every argument into a Bundle
 * under fixed snake_case keys. Both methods build the same set of keys, exposure adds a request
 * id, and each call opens its own action route with no result returned to the caller.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Router;

public class AdEventRouter {
    /**
     * Null and empty strings are stored as given; no argument is checked before the route is
     * opened.
     */
    public static void reportExposure(boolean isAdLoc, boolean isAd, String adCb, long srcId, long idx,
                                      String ip, long serverType, long resourceId, long id, String reqId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", isAdLoc);
        bundle.putBoolean("is_ad", isAd);
        bundle.putString("ad_cb", adCb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", serverType);
        bundle.putLong("resource_id", resourceId);
        bundle.putLong("id", id);
        bundle.putString("request_id", reqId);
        Router.getGlobal().withExtras(bundle).open("action://ad/expose-content");
    }

    /**
     * Same keys as reportExposure minus request_id, sent to the click action route instead.
     */
    public static void reportClick(boolean isAdLoc, boolean isAd, String adCb, long srcId, long idx,
                                      String ip, long serverType, long resourceId, long id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", isAdLoc);
        bundle.putBoolean("is_ad", isAd);
        bundle.putString("ad_cb", adCb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", serverType);
        bundle.putLong("resource_id", resourceId);
        bundle.putLong("id", id);
        Router.getGlobal().withExtras(bundle).open("action://ad/click-content");
    }
}
