/*
 * Describes the love-club tab. It supplies a new club fragment and a title taken from the tab
 * info's description, falling back to a string resource when that description is null or empty.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab

import android.content.Context
import app.player.ResourceIds2
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.club.LiveLoveClubFragment

class LoveClubTab(private val tabInfo: NorraRiaRoomTabInfo) : TabPagerAdapter.TabItem {

    override val tabType: Int
        get() = 24

    override fun createFragment(): LiveLoveClubFragment =
        LiveLoveClubFragment()

    override fun getTitle(context: Context): CharSequence =
        resolveTitle(context)

    fun resolveTitle(context: Context): String =
        tabInfo.desc?.takeIf { it.isNotEmpty() } ?: context.getString(ResourceIds2.string.love_club)
}
