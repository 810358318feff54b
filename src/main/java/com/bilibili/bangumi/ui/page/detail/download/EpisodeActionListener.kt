/*
 * Callbacks for starting or stopping a download and for selecting an episode by epid.
 */
package com.bilibili.bangumi.ui.page.detail.download

interface EpisodeActionListener {
    fun onDownloadStart()
    fun onDownloadStop()
    fun onEpisodeSelected(spanCount: Int, epid: Long)
}
