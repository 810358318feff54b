package com.bilibili.bangumi.ui.page.detail.download

import android.support.v4.app.Fragment
import common.LiveStreamingPageHost
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode

class EpisodeListFragmentProvider(
    private val episodes: ArrayList<BangumiUniformEpisode>?, private val showCover: Boolean
) : LiveStreamingPageHost.FragmentFactory {
    private var fragment: EpisodeListFragment? = null

    /**
     * Returns the same fragment instance on every call once it has been created.
     */
    override fun createFragment(): Fragment {
        if (fragment != null) return fragment!!

        fragment = EpisodeListFragment.newInstance(episodes, showCover)
        return fragment!!
    }
}
