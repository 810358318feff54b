/*
 * Router action that, given a request with context, reads report_id and report_url when both are
 * present; it returns null on every path.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class ReportRouteHandler : Action<Any> {

    override fun act(request: RouteRequest2?): Any? {
        if (request == null || request.context == null) {
            return null
        }
        val e = request.extras
        if (e.containsKey("report_id")
                && e.containsKey("report_url")) {
            e.getLong("report_id")
            e.getString("report_url")
        }
        return null
    }
}
