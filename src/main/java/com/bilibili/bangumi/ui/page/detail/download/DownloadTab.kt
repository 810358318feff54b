package com.bilibili.bangumi.ui.page.detail.download

import android.content.Context
import common.LiveStreamingPageHost
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode

class DownloadTab(
    private val id: Int,
    private val title: String,
    private val episodes: ArrayList<BangumiUniformEpisode>?,
    private val showCover: Boolean
) : LiveStreamingPageHost.PageItem {
    private var provider: EpisodeListFragmentProvider? = null

    override fun getTitle4(context: Context?): CharSequence {
        return title
    }

    override fun getId(): Int {
        return id
    }

    /**
     * The provider is cached, so every call for this tab hands out the same fragment instance.
     */
    override fun getFragmentFactory(): LiveStreamingPageHost.FragmentFactory {
        if (provider != null) return provider!!

        provider = EpisodeListFragmentProvider(episodes, showCover)
        return provider!!
    }
}
