/*
 * Pager page for the history tab, with the fixed id 37. The title uses the passed-in title if it
 * is not blank, then the string resource, then an empty string when the context is null. The same
 * lazily built HistoryFragment is returned as the fragment factory on every call.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend

import android.content.Context
import app.player.ItemPagerAdapter2
import app.player.ResourceIds6

class HistoryTab(private val title: String?) : ItemPagerAdapter2.PageItem {
    private val fragment by lazy { HistoryFragment() }

    override fun getId(): Int {
        return 37
    }

    override fun getTitle4(context: Context?): CharSequence {
        return title?.takeIf { it.isNotBlank() }
            ?: context?.getString(ResourceIds6.LiveStringIds.more_tab_history)
            ?: ""
    }

    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory? = fragment
}
