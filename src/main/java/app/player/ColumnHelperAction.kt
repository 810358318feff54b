/*
 * Router action that, when the request and its context are both present, registers the column
 * preload URL prefix through ColumnUtils; a null request or null context does nothing.
 */
package app.player

import com.bilibili.column.helper.ColumnUtils
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class ColumnHelperAction : Action<Any> {

    override fun act(request: RouteRequest2?) {
            closeColumnPage(request)
    }

    fun closeColumnPage(request: RouteRequest2?) {
        if (request != null) {
            val context = request.context
            if (context != null) {
                ColumnUtils.registerPreloadUrlPrefix(context)
            }
        }
    }
}
