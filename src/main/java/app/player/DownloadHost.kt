/*
 * Declares what a download host supplies: showing the dialog, its download client and its episodes
 * view.
 */
package app.player

import tv.danmaku.bili.ui.video.api.BiliVideoDetail

interface DownloadHost {

    fun showDialog(video: BiliVideoDetail): DownloadDialog?

    fun getDownloadClient(): DownloadClient

    fun getEpisodesContainer(): SeasonEpisodesView

    companion object

}
