/*
 * A fragment factory for one download tab: the first createFragment call builds an
 * EpisodeListFragment from the episodes and cover flag, and later calls return that same instance.
 */
package com.bilibili.bangumi.ui.page.detail.download

import android.support.v4.app.Fragment
import app.player.ItemPagerAdapter2
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode

class EpisodeListFragmentProvider(
    private val episodes: ArrayList<BangumiUniformEpisode>?, private val showCover: Boolean
) : ItemPagerAdapter2.FragmentFactory {
    private var fragment: EpisodeListFragment? = null

    override fun createFragment(): Fragment {
        if (fragment != null) return fragment!!

        fragment = EpisodeListFragment.newInstance(episodes, showCover)
        return fragment!!
    }
}
