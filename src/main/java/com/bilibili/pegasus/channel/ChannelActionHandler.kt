package com.bilibili.pegasus.channel

import app.player.PageConfigHolder
import app.player.PageRouteHandler
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.pegasus.channel.square.ChannelSquareFragment

/**
 * action://pegasus/channel: the main screen's channel tab, the channel square.
 */
class ChannelActionHandler : PageRouteHandler() {
    override fun buildPage(request: RouteRequest2): PageConfigHolder =
        PageConfigHolder.Builder().setPageClass(ChannelSquareFragment::class.java).build()
}
