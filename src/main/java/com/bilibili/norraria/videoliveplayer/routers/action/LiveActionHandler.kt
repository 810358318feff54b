/*
 * A router action that reads an int "action" from the request's extras and closes the live float
 * window when the value is 1; any other value does nothing.
 */
package com.bilibili.norraria.videoliveplayer.routers.action

import app.player.LiveFloatWindow
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class LiveActionHandler : Action<Unit> {
    companion object {
    }

    override fun act(routeParams: RouteRequest2?) {
        handleAction(routeParams)
    }

    fun handleAction(routeParams: RouteRequest2?) {
        val bundle = routeParams?.extras
        if (bundle != null) {
            // A missing key reads as 0, which matches no branch.
            val action = bundle.getInt("action")
            when (action) {
                1 -> LiveFloatWindow.getInstance().close()
            }
        }
    }
}
