/*
 * Describes the guard tab. It creates the guard fragment and builds a title showing the current
 * guard count, which is read through the callback each time the title is requested.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab

import android.content.Context
import app.player.ResourceIds2
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.guard.LiveRoomGuardFragment

class GuardTab(private val tabInfo: NorraRiaRoomTabInfo?, private val guardNumCallback: () -> Int) :
    TabPagerAdapter.TabItem {

    override val tabType: Int
        get() = 22

    override fun createFragment(): LiveRoomGuardFragment = LiveRoomGuardFragment()

    override fun getTitle(context: Context): CharSequence {
        val title =
            tabInfo?.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds2.string.fleet)
        // Counts of zero or below show the bare title, and counts from 1 to 999 are appended in
        // parentheses, so 42 gives "title(42)". Larger counts are capped, so 1500 gives
        // "title(999+)".
        return when (val guardNum = guardNumCallback.invoke()) {
            in Int.MIN_VALUE..0 -> title
            in 1..999 -> "$title($guardNum)"
            else -> "$title(999+)"
        }
    }
}
