/*
 * Handles a download request for a video and returns early, usually with a toast, when the video
 * has no pages or may not be downloaded. A single-page video whose entry already exists and is not
 * stopped gets a prompt dialog instead. Otherwise the multi-episode DownloadDialog is shown with
 * this object as its DownloadHost. Through that host the dialog reaches the wrapped client and the
 * lazily created episodes container.
 */
package app.player

import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.videodownload.VideoDownloadPromptDialog

class DownloadDialogManager(private val activity: FragmentActivity, client: VideoDownloadClient) : DownloadHost {
    private val client = DownloadClientAdapter(client)
    private var episodesContainer: SeasonEpisodesView? = null

    private var downloadDialog: DownloadDialog? = null
    private var video: BiliVideoDetail? = null

    /**
     * True only when a video is set and its owner's mid equals the signed-in account's mid.
     */
    private val isOwner: Boolean
        get() {
            val video = this.video
            return video != null && (video.mOwner?.mid == BiliAccount.get(activity).mid)
        }

    override fun getDownloadClient(): DownloadClient = client

    override fun getEpisodesContainer(): SeasonEpisodesView {
        // Created on the first request and reused afterwards.
        return episodesContainer ?: EpisodesListContainer().also { episodesContainer = it }
    }

    override fun showDialog(video: BiliVideoDetail): DownloadDialog? {
        client.startAll()
        this.video = video
        if (this.video == null) {
            ToastUtils.showShort(activity,R.string.br_pls_try_later)
            return null
        }
        if (this.video!!.isPageListEmpty) {
            ToastUtils.showShort(activity, R.string.br_pls_try_later)
            return null
        }
        val videoPageList = this.video!!.mPageList ?: return null
        if (!video.canDownload()) {
            // Falls back to the generic not-allowed string when the video gives no downloadable
            // info text.
            ToastUtils.showShort(activity, if (TextUtils.isEmpty(video.mDownloadableInfo)) {
                activity.resources.getString(R.string.video_detail_download_not_allow)
            } else {
                video.mDownloadableInfo
            })
            return null
        }
        var entry: VideoDownloadEntry<*>? = null
        // Only single-page videos look up an existing entry, so multi-page videos always go on to
        // the dialog.
        if (videoPageList.size == 1) {
            var singleEntry = SeasonEpisodeItem()
            singleEntry.page = videoPageList[0]
            entry = getDownloadClient().findEntry(singleEntry)
        }
        // A stopped entry is treated as absent, so the full dialog opens and the page can be
        // picked again.
        val singlePage: VideoDownloadEntry<*>? = if (entry?.isStopped == true) {
            null
        } else {
            entry
        }
        if (singlePage != null) {
            val promptDialog = VideoDownloadPromptDialog()
            promptDialog.bindEntry(singlePage)
            promptDialog.show(activity.supportFragmentManager, "VideoDownloadPromptDialog")
            return null
        }

        // The dialog is built once, and setData and the full HD flag are applied only on this
        // first call. Later calls just show it again.
        if (downloadDialog == null) {
            downloadDialog = DownloadDialog.create(activity)
            downloadDialog?.setData(this, this@DownloadDialogManager.video)
            // Full HD is enabled for VIP accounts or for the video's owner.
            downloadDialog?.setFullHdEnabled(BiliAccount.get(activity).isVip || isOwner)
        }
        downloadDialog?.show()
        return downloadDialog
    }

    companion object {
        fun create(activity: FragmentActivity, client: VideoDownloadClient): DownloadHost {
            return DownloadDialogManager(activity, client)
        }
    }
}
