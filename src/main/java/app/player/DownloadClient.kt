/*
 * Declares the operations a download host calls on its client: queueing season episodes, updating
 * an entry, starting or stopping all downloads, finding an episode's entry and adding or removing
 * sheet callbacks.
 */
package app.player

import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

interface DownloadClient {

    fun enqueueSeason(video: BiliVideoDetail, episodes: List<SeasonEpisodeItem>,
                      quality: Int, flags: Int): Long

    fun updateEntry(entry: VideoDownloadEntry<*>?, pages: List<SeasonEpisodeItem>?): Int

    fun startAll()

    fun stopAll()

    fun findEntry(epi: SeasonEpisodeItem): VideoDownloadEntry<*>?

    fun addListener(listener: SheetAttachCallback)

    fun removeListener(listener: SheetAttachCallback)

}
