/*
 * Exposes a router Action that reads the "event" and "ad_cb" strings from a request's extras and
 * hands both to UiEvents.reportEvent, doing nothing when the request or its extras are null.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class AdEventTracker {
    
    public static class AdCallbackReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdCallback(request);
        }

        public Void reportAdCallback(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    String event = args.getString("event");
                    String adCb = args.getString("ad_cb");
                    UiEvents.reportEvent(event, adCb);
                }
            }
            // Void result, so the router caller gets null whether or not anything was reported.
            return null;
        }
    }
}
