package com.bilibili.norraria.videoliveplayer.routers.action

import app.player.LiveFloatWindow
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteParams

class LiveActionHandler : Action<Unit> {
    companion object {
    }

    override fun act(routeParams: RouteParams?) {
        handleAction(routeParams)
    }

    fun handleAction(routeParams: RouteParams?) {
        val bundle = routeParams?.extras
        if (bundle != null) {
            // A missing "action" reads as 0. Only 1, which closes the float window, is handled;
            // other values do nothing.
            val action = bundle.getInt("action")
            when (action) {
                1 -> LiveFloatWindow.getInstance().close()
            }
        }
    }
}
