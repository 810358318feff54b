/*
 * Contract for holders that can show one episode in list or grid form.
 */
package com.bilibili.bangumi.ui.page.detail.download.adapter

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode

interface EpisodeBinder {
    fun bind(episode: BangumiUniformEpisode, listMode: Boolean)
}
