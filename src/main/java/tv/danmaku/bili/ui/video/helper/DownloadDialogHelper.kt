/*
 * Owns the download dialog for a video page. show picks a host, and the other methods show again,
 * dismiss or release the dialog that the host returned. The reference is kept until release, so
 * onActivityResult can reopen the dialog when another screen returns.
 */
package tv.danmaku.bili.ui.video.helper

import android.app.Activity
import android.content.res.Configuration
import android.support.v4.app.FragmentActivity
import app.player.DownloadDialog
import app.player.DownloadDialogManager
import app.player.DownloadEntryPresenter
import app.player.DownloadHost
import app.player.SeasonDownloadService
import app.player.VideoDownloadClient
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

class DownloadDialogHelper(private val activity: FragmentActivity) {
    private var dialog: DownloadDialog? = null

    val isShowing: Boolean
        get() = dialog != null && dialog!!.isShowing

    fun show(video: BiliVideoDetail, downloadClient: VideoDownloadClient, seasonService: SeasonDownloadService?) {
        val downloadHost: DownloadHost
        // Without multiple season episodes, DownloadDialogManager builds the dialog with the
        // download client; otherwise DownloadEntryPresenter builds it with the season service,
        // which may be null.
        if (!VideoDetailUtils.hasUgcSeasonMultiEpisodes(video)) {
            downloadHost = DownloadDialogManager.create(activity, downloadClient)
        } else {
            downloadHost = DownloadEntryPresenter.create(activity.getApplicationContext(), activity,
                    seasonService)
        }
        dialog = downloadHost.showDialog(video)
    }


    fun onActivityResult(requestCode: Int, resultCode: Int) {
        // Any result reopens the kept dialog; only request code 0x202 with RESULT_OK also reports
        // a successful purchase to it.
        if (dialog != null) {
            dialog!!.show()
            if (requestCode == 0x202 && resultCode == Activity.RESULT_OK) {
                dialog!!.onBuySuccess()
            }
        }
    }


    fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape hides the dialog but keeps its reference, so it can be shown again later.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss()
        }
    }

    fun dismiss() {
        if (isShowing) {
            dialog!!.dismiss()
        }
    }

    fun release() {
        if (dialog != null) {
            dialog!!.clearSheet()
            dialog = null
        }
    }


    companion object
}
