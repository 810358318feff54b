/*
 * Router action that reads six string extras from a route request and sends them as one play event
 * through ClipEventReporter.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ClipReportRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return handleRoute(request);
    }

    public Boolean handleRoute(RouteRequest2 request) {
        // A null request returns false. A non-null request needs non-null extras, and any missing
        // key is passed as null.
        if (request != null) {
            Bundle bundle = request.extras;
            String startTime = bundle.getString("startTime");
            String endTime = bundle.getString("endTime");
            String realDuration = bundle.getString("realDuration");
            String vcId = bundle.getString("vcId");
            String mark = bundle.getString("mark");
            String source = bundle.getString("source");
            // Passed by position: startTime fills the page ID slot, endTime the module slot, and
            // so on through source, which fills extraThree.
            ClipEventReporter.report(startTime, endTime, realDuration, vcId, mark, source);
            return true;
        }
        return false;
    }
}
