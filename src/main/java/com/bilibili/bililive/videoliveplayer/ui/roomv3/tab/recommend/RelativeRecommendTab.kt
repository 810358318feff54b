/*
 * Describes one pager tab. Its title comes from the constructor or a string resource, and its
 * content comes from a single `RecommendFragment` that is created lazily and handed out as the
 * tab's fragment factory.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend


import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend.RecommendFragment
import android.content.Context
import app.player.ItemPagerAdapter2.FragmentFactory
import app.player.ItemPagerAdapter2.PageItem
import app.player.ResourceIds6 as R

class RelativeRecommendTab(private val title: String?) : PageItem {
    override fun getId(): Int = 36

    // A blank title falls back to the default tab name.
    override fun getTitle4(context: Context?): CharSequence {
        return title?.takeIf {
            it.isNotBlank()
        } ?: context?.getString(R.string.more_tab_relative_recommend) ?: ""
    }

    override fun getFragmentFactory(): FragmentFactory? {
        return fragment
    }

    /**
     * The lazy delegate builds the fragment on first request, so repeated `getFragmentFactory`
     * calls on this tab return the same instance.
     */
    private val fragment by lazy { RecommendFragment() }
}
