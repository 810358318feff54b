/*
 * Supplies the options panel with player context, screen mode, container and video height, plus
 * actions for plot jumps, replay and going back, and the event dispatcher it posts panel state to.
 */
package tv.danmaku.biliplayer.features.interact

import android.content.Context
import android.view.ViewGroup
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.PlayerParams

interface InteractVideoHandler {
    val context: Context

    val screenMode: PlayerScreenMode

    val container: ViewGroup

    val videoHeight: Int

    fun gotoPlot(nodeId: Long, cid: Long, progress: Int, reporterFrom: Int, reporterItemId: Long = 0)

    fun replay()

    fun goBack()

    val playerParams: PlayerParams

    val eventDispatcher: PlayerAdapter
}
