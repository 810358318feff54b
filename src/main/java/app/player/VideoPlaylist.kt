/*
 * Holds a playlist's pages and current page index; replay forces one restart from page 0.
 */
package app.player

import tv.danmaku.biliplayer.basic.context.InteractParams
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams

class VideoPlaylist {
    var replay = false

    var cid = 0L

    var pageIndex = -1

    val pages: MutableList<ResolveResourceParams> = ArrayList(1)
    var currentPage = 0
    var interactParams: InteractParams? = null
}
