/*
 * A pager page that supplies a tab's id and title and, through a factory kept after its first
 * creation, the episode-list fragment built from its episodes and cover flag.
 */
package com.bilibili.bangumi.ui.page.detail.download

import android.content.Context
import app.player.ItemPagerAdapter2
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode

class DownloadTab(
    private val id: Int,
    private val title: String,
    private val episodes: ArrayList<BangumiUniformEpisode>?,
    private val showCover: Boolean
) : ItemPagerAdapter2.PageItem {
    private var provider: EpisodeListFragmentProvider? = null

    override fun getTitle4(context: Context?): CharSequence {
        return title
    }

    override fun getId(): Int {
        return id
    }

    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory {
        // The factory is built once and then reused, so every call returns the same provider.
        if (provider != null) return provider!!

        provider = EpisodeListFragmentProvider(episodes, showCover)
        return provider!!
    }
}
