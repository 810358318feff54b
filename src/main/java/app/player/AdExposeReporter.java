/*
 * Packs the details of an ad exposure into a Bundle and hands it to the global Router, which
 * starts whatever is registered for an action URI. reportAdExpose sends the full record to the
 * expose action, and reportAdExposeMma sends a shorter record with a show URL to the expose-mma
 * action. Neither method checks its arguments or returns a result.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Router;

public class AdExposeReporter {
    public static void reportAdExpose(
            boolean isAdLoc,
            boolean isAd,
            String adCb,
            long srcId,
            long index,
            String ip,
            long serverType,
            long resourceId,
            long id,
            String requestId,
            long creativeId
    ) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", isAdLoc);
        bundle.putBoolean("is_ad", isAd);
        bundle.putString("ad_cb", adCb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", index);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", serverType);
        bundle.putLong("resource_id", resourceId);
        bundle.putLong("id", id);
        bundle.putString("request_id", requestId);
        bundle.putLong("creative_id", creativeId);
        // The Router only starts the handler registered for this URI with the bundle as extras,
        // and the instance it returns is discarded.
        Router.getGlobal().withExtras(bundle).getInstance("action://ad/expose");
    }

    public static void reportAdExposeMma(
            boolean isAdLoc,
            String showUrl,
            long srcId,
            String ip,
            String requestId,
            long creativeId
    ) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", isAdLoc);
        bundle.putString("show_url", showUrl);
        bundle.putLong("src_id", srcId);
        bundle.putString("ip", ip);
        bundle.putString("request_id", requestId);
        bundle.putLong("creative_id", creativeId);
        // Null strings are put into the Bundle as they are.
        Router.getGlobal().withExtras(bundle).getInstance("action://ad/expose-mma");
    }
}
