package com.bilibili.pegasus.channel

import app.player.PageHost
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

/**
 * bilibili://pegasus/channel/op/:tab_id/: a channel's operation tab, the page that the channel's
 * pager shows for it (the route's extras, tab_id among them, are its arguments).
 */
class ChannelOpRouter : Action<PageHost> {
    override fun act(request: RouteRequest2): PageHost =
        ChannelTabFragment().apply { arguments = request.extras }
}
